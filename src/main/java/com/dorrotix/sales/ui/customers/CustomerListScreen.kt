package com.dorrotix.sales.ui.customers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorrotix.sales.data.location.GpsTracker
import com.dorrotix.sales.data.model.Customer
import com.dorrotix.sales.ui.catalog.ProductCatalogScreen
import com.dorrotix.sales.ui.catalog.ProductCatalogViewModel
import com.dorrotix.sales.ui.components.CitySelectionDialog
import com.dorrotix.sales.ui.components.SearchWithChips
import com.dorrotix.sales.ui.theme.CanvasBg
import com.dorrotix.sales.ui.theme.CrmRed
import com.dorrotix.sales.ui.theme.IktBrandPrimary
import com.dorrotix.sales.ui.theme.IktGreen
import com.dorrotix.sales.ui.theme.IktTextDark
import com.dorrotix.sales.ui.theme.SurfaceCard
import com.dorrotix.sales.ui.theme.TextMuted

private val customerSegments = listOf("Semua", "HORECA", "Resto", "Hotel", "Meatshop", "Katering")

/**
 * Customer list of the logged-in salesman with search, segment chips and the add-outlet dialog.
 * The top-bar catalogue button shows the product catalogue in place; its back returns here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomerListScreen(
    viewModel: CustomerViewModel,
    viewModelCatalog: ProductCatalogViewModel,
    onNewActivity: (Int, String) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    val showCatalog = remember { mutableStateOf(false) }
    val showAddDialog = remember { mutableStateOf(false) }
    if (showCatalog.value) {
        ProductCatalogScreen(viewModel = viewModelCatalog, onBack = { showCatalog.value = false })
        return
    }
    // A new result list starts at its top; keyed rows would otherwise keep the old scroll item.
    val listState = rememberLazyListState()
    LaunchedEffect(uiState.filteredCustomers) { listState.scrollToItem(0) }
    Scaffold(
        containerColor = CanvasBg,
        topBar = {
            TopAppBar(
                title = { Text("Pelanggan", fontWeight = FontWeight.Bold) },
                actions = {
                    IconButton(onClick = { showCatalog.value = true }) {
                        Icon(Icons.Default.Inventory, contentDescription = "Katalog Produk")
                    }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { showAddDialog.value = true }, containerColor = IktBrandPrimary) {
                Icon(Icons.Default.Add, contentDescription = "Tambah Outlet", tint = Color.White)
            }
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            SearchWithChips(uiState.searchQuery, viewModel::setSearchQuery, "Cari pelanggan...", customerSegments, uiState.selectedSegment, viewModel::setSegment)
            if (uiState.isLoading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            uiState.errorMessage?.let { MessageText(it, CrmRed, viewModel::clearMessages) }
            uiState.successMessage?.let { MessageText(it, IktGreen, viewModel::clearMessages) }
            LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxSize()) {
                if (!uiState.isLoading && uiState.filteredCustomers.isEmpty()) {
                    item { Text("Belum ada pelanggan", color = TextMuted, modifier = Modifier.padding(16.dp)) }
                }
                items(uiState.filteredCustomers, key = { it.id }) { customer ->
                    CustomerCard(customer, onNewActivity)
                }
            }
        }
    }
    if (showAddDialog.value) {
        AddCustomerDialog(
            onDismiss = { showAddDialog.value = false },
            onSave = { customer ->
                viewModel.createCustomer(customer)
                showAddDialog.value = false
            },
        )
    }
}

/** A message line above a list, with a button that clears it (also used by the prospect list). */
@Composable
internal fun MessageText(text: String, color: Color, onDismiss: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        Text(text, color = color, fontSize = 13.sp, modifier = Modifier.weight(1f))
        TextButton(onClick = onDismiss) { Text("Tutup") }
    }
}

@Composable
private fun CustomerCard(customer: Customer, onNewActivity: (Int, String) -> Unit) {
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = SurfaceCard),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(customer.name, fontWeight = FontWeight.Bold, color = IktTextDark)
                Text("${customer.code} • ${customer.segment} • ${customer.city}", fontSize = 12.sp, color = TextMuted)
                Text("${customer.contactPerson} • ${customer.phone} • ${customer.targetKg} kg", fontSize = 12.sp, color = TextMuted)
            }
            TextButton(onClick = { onNewActivity(customer.id, customer.name) }) { Text("Aktivitas Baru") }
        }
    }
}

@Composable
private fun AddCustomerDialog(onDismiss: () -> Unit, onSave: (Customer) -> Unit) {
    val context = LocalContext.current
    val gpsTracker = remember { GpsTracker(context) }
    val nameState = remember { mutableStateOf("") }
    val phoneState = remember { mutableStateOf("") }
    val segmentState = remember { mutableStateOf("HORECA") }
    val cityState = remember { mutableStateOf("") }
    val latitudeState = remember { mutableStateOf("") }
    val longitudeState = remember { mutableStateOf("") }
    val targetKgState = remember { mutableStateOf("") }
    val contactPersonState = remember { mutableStateOf("") }
    val addressState = remember { mutableStateOf("") }
    val paymentTermState = remember { mutableStateOf("COD") }
    // Set by the first save press, so required fields left blank show their error.
    val submitted = remember { mutableStateOf(false) }
    val showCityPicker = remember { mutableStateOf(false) }
    val saveAction = SaveCustomerAction(
        onSave, nameState, phoneState, segmentState, cityState, latitudeState, longitudeState,
        targetKgState, contactPersonState, addressState, paymentTermState,
    )
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Tambah Outlet Baru", fontWeight = FontWeight.Bold) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                FormField("Nama Outlet", nameState, NameFieldChange(nameState), submitted)
                FormField("No. Telepon", phoneState, PhoneFieldChange(phoneState), submitted)
                FormField("Segmen", segmentState, SegmentFieldChange(segmentState), submitted)
                FormField("Kota / Kecamatan", cityState, CityFieldChange(cityState), submitted) {
                    IconButton(onClick = { showCityPicker.value = true }) {
                        Icon(Icons.Default.Search, contentDescription = "Pilih Kota")
                    }
                }
                FormField("Nama PIC", contactPersonState, ContactPersonFieldChange(contactPersonState))
                FormField("Alamat", addressState, AddressFieldChange(addressState))
                FormField("Target (kg/bulan)", targetKgState, TargetKgFieldChange(targetKgState))
                FormField("Termin Pembayaran", paymentTermState, PaymentTermFieldChange(paymentTermState))
                FormField("Latitude", latitudeState, LatitudeFieldChange(latitudeState))
                FormField("Longitude", longitudeState, LongitudeFieldChange(longitudeState))
                OutlinedButton(
                    onClick = UseCurrentLocationAction(gpsTracker, context, latitudeState, longitudeState),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Icon(Icons.Default.MyLocation, contentDescription = null)
                    Text("Gunakan Lokasi Saat Ini", modifier = Modifier.padding(start = 8.dp))
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    submitted.value = true
                    saveAction()
                },
                colors = ButtonDefaults.buttonColors(containerColor = IktBrandPrimary),
            ) { Text("Simpan") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Batal") } },
    )
    if (showCityPicker.value) {
        CitySelectionDialog(
            onDismiss = { showCityPicker.value = false },
            onSelect = { city ->
                CityFieldChange(cityState)(city)
                showCityPicker.value = false
            },
        )
    }
}

/** A required field (submitted given) shows "<label> wajib diisi" once a save found it blank. */
@Composable
private fun FormField(
    label: String,
    state: MutableState<String>,
    onChange: (String) -> Unit,
    submitted: MutableState<Boolean>? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    val missing = submitted?.value == true && state.value.isBlank()
    OutlinedTextField(
        value = state.value,
        onValueChange = onChange,
        label = { Text(label) },
        isError = missing,
        supportingText = if (missing) ({ Text("$label wajib diisi", color = CrmRed) }) else null,
        trailingIcon = trailing,
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}
