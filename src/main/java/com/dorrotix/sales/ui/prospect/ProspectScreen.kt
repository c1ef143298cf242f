/*
 * Shows the salesman's prospects, with search and status chips, a progress bar, error and success
 * messages, and a list built by ProspectListContent. Two remembered holders control the dialogs:
 * showAddDialog opens the add form, and prospectToConvert keeps the convert dialog open while it
 * holds a prospect. Saving goes through ProspectViewModel.createProspect or convertProspect, whose
 * callbacks close the dialogs. The single isLoading flag drives both the list's progress bar and
 * the save buttons in the dialogs.
 */
package com.dorrotix.sales.ui.prospect

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorrotix.sales.data.model.ConvertProspectRequest
import com.dorrotix.sales.data.model.CreateProspectRequest
import com.dorrotix.sales.data.model.Prospect
import com.dorrotix.sales.ui.components.SearchWithChips
import com.dorrotix.sales.ui.customers.MessageText
import com.dorrotix.sales.ui.theme.CanvasBg
import com.dorrotix.sales.ui.theme.CrmRed
import com.dorrotix.sales.ui.theme.IktBrandPrimary
import com.dorrotix.sales.ui.theme.IktGreen
import com.dorrotix.sales.ui.theme.TextMuted

/**
 * "Semua" is the filter chip for all statuses. The add dialog drops the first and last entries, so
 * new prospects can only start as Cold, Warm or Hot.
 */
private val prospectStatuses = listOf("Semua", "Cold", "Warm", "Hot", "Closing")

/**
 * The salesman's prospects. onNavigateToNewActivity(clientName, routeType) opens the activity
 * form for a prospect.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProspectScreen(
    prospectViewModel: ProspectViewModel,
    onBack: () -> Unit,
    onNavigateToNewActivity: (String, String) -> Unit,
) {
    // The State object itself goes to ProspectListContent, while state is the value read for this
    // composition.
    val uiState = prospectViewModel.uiState.collectAsState()
    val state = uiState.value
    val context = LocalContext.current
    // remember keeps both holders across recompositions but not across a configuration change,
    // because they are not saved state.
    val showAddDialog = remember { mutableStateOf(false) }
    val prospectToConvert = remember { mutableStateOf<Prospect?>(null) }
    // The list content receives the prospectToConvert holder; setting that holder is what opens
    // the convert dialog below. It returns a function that is later run inside the LazyColumn's
    // scope.
    val listContent = ProspectListContent(uiState, onNavigateToNewActivity, context, prospectToConvert)
    // A new result list starts at its top; keyed rows would otherwise keep the old scroll item.
    val listState = rememberLazyListState()
    // The effect restarts only when the new prospects list is not equal to the previous one. A
    // reload that returns an equal list leaves the scroll position alone.
    LaunchedEffect(state.prospects) { listState.scrollToItem(0) }
    Scaffold(
        containerColor = CanvasBg,
        topBar = {
            TopAppBar(
                title = { Text("Prospek", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = "Kembali") }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { showAddDialog.value = true }, containerColor = IktBrandPrimary) {
                Icon(Icons.Default.Add, contentDescription = "Tambah Prospek", tint = Color.White)
            }
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            // The query and the chosen status go straight to the view model setters, and the
            // results come back through uiState.
            SearchWithChips(state.searchQuery, prospectViewModel::setSearchQuery, "Cari prospek...", prospectStatuses, state.selectedStatus, prospectViewModel::setStatusFilter)
            if (state.isLoading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            // The error and success messages can be visible at the same time, and either one's
            // dismiss action calls clearMessages.
            state.error?.let { MessageText(it, CrmRed, prospectViewModel::clearMessages) }
            state.successMessage?.let { MessageText(it, IktGreen, prospectViewModel::clearMessages) }
            // The empty text appears only once loading has finished. The LazyColumn below is still
            // composed, with no rows.
            if (!state.isLoading && state.prospects.isEmpty()) {
                Text("Belum ada prospek", color = TextMuted, modifier = Modifier.padding(16.dp))
            }
            LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxSize()) {
                listContent(this)
            }
        }
    }
    // The add dialog closes through onDismiss, or through the callback handed to createProspect.
    // Its fields are remembered inside the dialog, so they start empty each time it reopens.
    if (showAddDialog.value) {
        AddProspectDialog(
            isSaving = state.isLoading,
            onDismiss = { showAddDialog.value = false },
            onSave = { req -> prospectViewModel.createProspect(req, ProspectDialogSuccessHandler(showAddDialog)::invoke) },
        )
    }
    // The convert dialog clears its holder only when the view model reports success. On failure it
    // stays open with the values already entered.
    prospectToConvert.value?.let { prospect ->
        ConvertProspectDialog(
            prospect = prospect,
            isSaving = state.isLoading,
            onDismiss = { prospectToConvert.value = null },
            onConvert = { req ->
                prospectViewModel.convertProspect(prospect.id, req) { success ->
                    if (success) prospectToConvert.value = null
                }
            },
        )
    }
}

/**
 * Writes every keystroke straight into the caller's MutableState, so the dialog reads the current
 * value when Save is pressed.
 */
@Composable
private fun DialogField(label: String, state: MutableState<String>) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * While saving, the button is disabled and shows a small spinner, which blocks repeated
 * submissions during a request.
 */
@Composable
private fun SaveButton(isSaving: Boolean, label: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = !isSaving,
        colors = ButtonDefaults.buttonColors(containerColor = IktBrandPrimary),
    ) {
        if (isSaving) CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
        else Text(label)
    }
}

/**
 * Opens with the category preset to "Restoran" and the status to "Cold". Text fields are trimmed
 * before sending, while the status comes from the chips as is. Nothing is validated here, so blank
 * names are sent to the view model.
 */
@Composable
private fun AddProspectDialog(isSaving: Boolean, onDismiss: () -> Unit, onSave: (CreateProspectRequest) -> Unit) {
    val namaToko = remember { mutableStateOf("") }
    val namaPic = remember { mutableStateOf("") }
    val noWa = remember { mutableStateOf("") }
    val area = remember { mutableStateOf("") }
    val kategori = remember { mutableStateOf("Restoran") }
    val status = remember { mutableStateOf("Cold") }
    val notes = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Tambah Prospek", fontWeight = FontWeight.Bold) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                DialogField("Nama Toko", namaToko)
                DialogField("Nama PIC", namaPic)
                DialogField("No. WhatsApp", noWa)
                DialogField("Area", area)
                DialogField("Kategori", kategori)
                Row {
                    // With the five statuses above, this leaves Cold, Warm and Hot. Exactly one
                    // chip is selected at a time because they all compare against the single
                    // status holder.
                    prospectStatuses.drop(1).dropLast(1).forEach { s ->
                        FilterChip(
                            selected = status.value == s,
                            onClick = { status.value = s },
                            label = { Text(s) },
                            modifier = Modifier.padding(end = 4.dp),
                        )
                    }
                }
                DialogField("Catatan", notes)
            }
        },
        confirmButton = {
            SaveButton(isSaving, "Simpan") {
                onSave(
                    CreateProspectRequest(
                        namaToko = namaToko.value.trim(),
                        namaPic = namaPic.value.trim(),
                        noWa = noWa.value.trim(),
                        area = area.value.trim(),
                        kategori = kategori.value.trim(),
                        status = status.value,
                        notes = notes.value.trim(),
                    )
                )
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Batal") } },
    )
}

@Composable
private fun ConvertProspectDialog(
    prospect: Prospect,
    isSaving: Boolean,
    onDismiss: () -> Unit,
    onConvert: (ConvertProspectRequest) -> Unit,
) {
    // The request's constructor defaults pre-fill the payment term and capacity fields. City
    // starts from the prospect's area.
    val defaults = ConvertProspectRequest()
    val city = remember { mutableStateOf(prospect.area) }
    val address = remember { mutableStateOf("") }
    val paymentTerm = remember { mutableStateOf(defaults.paymentTerm) }
    // Capacity is edited as text and only parsed when the user confirms.
    val capacity = remember { mutableStateOf(defaults.monthlyCapacityKg.toString()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Konversi ke Pelanggan", fontWeight = FontWeight.Bold) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                Text("${prospect.namaToko} akan menjadi pelanggan aktif.", color = TextMuted, fontSize = 13.sp)
                DialogField("Kota", city)
                DialogField("Alamat", address)
                DialogField("Termin Pembayaran", paymentTerm)
                DialogField("Kapasitas (kg/bulan)", capacity)
            }
        },
        confirmButton = {
            SaveButton(isSaving, "Ya, Konversi") {
                // copy keeps every other default field of the request. Capacity that is not a
                // whole number falls back to the default: "abc" gives the default, " 500 " gives
                // 500, and "-5" gives -5.
                onConvert(
                    defaults.copy(
                        paymentTerm = paymentTerm.value.trim(),
                        monthlyCapacityKg = capacity.value.trim().toIntOrNull() ?: defaults.monthlyCapacityKg,
                        address = address.value.trim(),
                        city = city.value.trim(),
                    )
                )
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Batal") } },
    )
}
