/*
 * Builds the settings screen from two state sources: the view model's uiState and the status flow
 * of a GpsTracker that the screen creates and owns. The screen stacks cards for the account, GPS
 * status, GPS diagnostics, offline sync and update status, followed by an app info block. Reads go
 * through collected State. Actions go to the view model (logout, update check, clearing or
 * dismissing update results) or to the fused location client. A local flag gates the logout
 * confirmation dialog. The update dialog is drawn after the Scaffold whenever uiState carries
 * update info.
 */
package com.dorrotix.sales.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.ui.theme.BorderSubtle
import com.dorrotix.sales.ui.theme.CanvasBg
import com.dorrotix.sales.ui.theme.PrimaryBrand
import com.dorrotix.sales.ui.theme.SurfaceCard
import com.dorrotix.sales.ui.theme.TextMuted
import com.dorrotix.sales.ui.theme.TextPrimary
import com.dorrotix.sales.ui.theme.TextSecondary

/**
 * SettingsScreen - App settings and account info.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    onLogout: () -> Unit = {},
    onNavigateBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // collectAsState subscribes to the view model's flow, so each new emission recomposes every
    // part of the screen that reads uiState. The screen has no copy of its own.
    val uiState by viewModel.uiState.collectAsState()
    // The flag is held with remember, not rememberSaveable. A configuration change therefore
    // closes an open logout dialog.
    var showLogoutConfirmDialog by remember { mutableStateOf(false) }
    // The same context is used to build the tracker, to read the installed version, and to get the
    // fused location client for the force button.
    val context = androidx.compose.ui.platform.LocalContext.current
    // remember has no keys, so one tracker is built each time the screen enters composition. The
    // status card, the diagnostics rows and the dispose effect all share that instance.
    val gpsTracker = remember { com.dorrotix.sales.data.location.GpsTracker(context) }
    // collectAsState is called without an initial value, which requires status to be a StateFlow.
    // The diagnostics rows below read this delegated value.
    val gpsStatus by gpsTracker.status.collectAsState()
    // Updates started by requestGpsAction stop when the screen leaves composition.
    androidx.compose.runtime.DisposableEffect(gpsTracker) { onDispose { gpsTracker.stopLocationUpdates() } }

    Scaffold(
        topBar = {
            TopAppBar(
                navigationIcon = {
                    if (onNavigateBack != null) {
                        // The back icon appears only when a callback is supplied. With null, the
                        // navigation slot stays empty.
                        IconButton(onClick = onNavigateBack) {
                            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali", tint = TextPrimary)
                        }
                    }
                },
                title = { Text("Settings", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = TextPrimary) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = SurfaceCard)
            )
        },
        containerColor = CanvasBg
    ) { paddingValues ->
        Column(
            modifier = modifier.fillMaxSize().padding(paddingValues).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // ── Account card ──
            Card(
                modifier = Modifier.fillMaxWidth().border(1.dp, BorderSubtle, RoundedCornerShape(12.dp)),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = SurfaceCard)
            ) {
                Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("Akun", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = TextPrimary)
                    HorizontalDivider(color = BorderSubtle)
                    // ifBlank { null } turns empty or whitespace-only text into null, and the
                    // elvis then falls back to "-". For example, a name of "  " displays as "-",
                    // the same as a missing salesman.
                    SettingsRow("Nama Akun", uiState.currentSalesman?.name?.ifBlank { null } ?: "-")
                    SettingsRow("Divisi", uiState.currentSalesman?.division?.ifBlank { null } ?: "-")
                    SettingsRow("Role", uiState.currentSalesman?.role?.ifBlank { null } ?: "-")
                    // Monospace keeps the username readable character by character.
                    SettingsRow("Username", uiState.currentSalesman?.username?.ifBlank { null } ?: "-", monospace = true)
                    // Unlike the other fields, a missing or blank email hides the row entirely
                    // instead of showing "-".
                    if (!uiState.currentSalesman?.email.isNullOrBlank()) {
                        SettingsRow("Email", uiState.currentSalesman?.email ?: "-")
                    }
                    HorizontalDivider(color = BorderSubtle)
                    // The whole tinted row is the tap target. Tapping only raises the confirm
                    // flag, so logout does not begin until the dialog's confirm button is pressed.
                    Row(
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                            .background(PrimaryBrand.copy(alpha = 0.08f)).clickable { showLogoutConfirmDialog = true }
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        Icon(imageVector = Icons.Default.Logout, contentDescription = null, tint = PrimaryBrand, modifier = Modifier.size(18.dp))
                        Text("Keluar dari akun", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = PrimaryBrand)
                    }
                }
            }

            // ── GPS status card ──
            Card(
                modifier = Modifier.fillMaxWidth().border(1.dp, BorderSubtle, RoundedCornerShape(12.dp)),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = SurfaceCard)
            ) {
                // The card receives a State object instead of the current value, so it reads the
                // status itself when it recomposes. The tracker and context are handed over with
                // it.
                SettingsGpsCard(gpsTracker.status.collectAsState(), gpsTracker, context)
            }

            // ── GPS Diagnostics card ──
            Card(
                modifier = Modifier.fillMaxWidth().border(1.dp, BorderSubtle, RoundedCornerShape(12.dp)),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = SurfaceCard)
            ) {
                Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(text = "GPS Diagnostics", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = TextPrimary)
                    HorizontalDivider(color = BorderSubtle)
                    // A lastUpdated of 0 or less means no fix time yet. Otherwise the epoch
                    // milliseconds are shown as hours, minutes and seconds in the device time
                    // zone.
                    SettingsRow("GPS Time", if (gpsStatus.lastUpdated > 0) {
                        // HH is a 24-hour clock, so a fix at 1:05:09 PM shows as 13:05:09. A new
                        // formatter is built on every recomposition that reaches this branch.
                        java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale("id", "ID")).format(java.util.Date(gpsStatus.lastUpdated))
                    } else "-")
                    // Whether a fix exists is judged by latitude alone.
                    SettingsRow("Lat/Lng", if (gpsStatus.latitude != null) "${gpsStatus.latitude}, ${gpsStatus.longitude}" else "Waiting...", monospace = true)
                    // takeIf treats zero and negative values the same as null. An accuracy of 0
                    // shows "-", while 12.5 shows "12.5m".
                    SettingsRow("Accuracy", gpsStatus.accuracy?.takeIf { it > 0 }?.let { "${it}m" } ?: "-")
                    // The value is multiplied by 3.6, which converts metres per second to km/h:
                    // 5.0 gives "18.0 km/h". A null, zero or negative speed shows "0.0 km/h"
                    // rather than "-".
                    SettingsRow("Speed", gpsStatus.speed?.takeIf { it > 0 }?.let { "${"%.1f".format(it * 3.6f)} km/h" } ?: "0.0 km/h")
                    // An altitude of zero or below counts as missing, so a reading at or below sea
                    // level shows "-".
                    SettingsRow("Altitude", gpsStatus.altitude?.takeIf { it > 0 }?.let { "${it}m" } ?: "-")
                    // A null or zero bearing shows "N 0°". A positive bearing is printed as is,
                    // followed by a degree sign.
                    SettingsRow("Bearing", gpsStatus.bearing?.takeIf { it > 0 }?.let { "${it}°" } ?: "N 0°")
                    SettingsRow("Source", gpsStatus.source)
                    // error is a mutable property (this screen assigns it). Kotlin cannot
                    // smart-cast it after the null check, which is why !! is used to read it.
                    if (gpsStatus.error != null) SettingsRow("Error", gpsStatus.error!!)

                    // The request demands a fresh high-accuracy fix. A max update age of 0 rules
                    // out a cached location, and the request gives up after 8000 ms. The location
                    // it returns is not used here: success only clears error, and failure writes
                    // the exception message into it.
                    Button(
                        onClick = {
                            val options = com.google.android.gms.location.CurrentLocationRequest.Builder()
                                .setMaxUpdateAgeMillis(0).setDurationMillis(8000)
                                .setPriority(com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY).build()
                            try {
                                // A missing location permission surfaces as a SecurityException
                                // thrown synchronously from the call, and the catch turns it into
                                // an error text. Because null is passed as the cancellation token,
                                // nothing on this screen can cancel the request.
                                com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context)
                                    .getCurrentLocation(options, null).addOnSuccessListener { gpsTracker.status.value.error = null }
                                    .addOnFailureListener { e -> gpsTracker.status.value.error = "[System] Lokasi gagal: ${e.message}" }
                            } catch (se: SecurityException) { gpsTracker.status.value.error = "[System] Permission Denied" }
                        },
                        modifier = Modifier.fillMaxWidth().height(40.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = PrimaryBrand),
                        shape = RoundedCornerShape(8.dp), border = androidx.compose.foundation.BorderStroke(1.dp, PrimaryBrand)
                    ) {
                        Icon(imageVector = Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(16.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(text = "Force Get Current Location", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // ── Offline sync card ──
            Card(
                modifier = Modifier.fillMaxWidth().border(1.dp, BorderSubtle, RoundedCornerShape(12.dp)),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = SurfaceCard)
            ) {
                // Like the GPS card, this card receives State plus the view model. It reads the
                // sync state itself and calls into the view model for its actions.
                SettingsSyncCard(viewModel.uiState.collectAsState(), viewModel)
            }

            // ── Update status card ──
            Card(
                modifier = Modifier.fillMaxWidth().border(1.dp, BorderSubtle, RoundedCornerShape(12.dp)),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = SurfaceCard)
            ) {
                Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(text = "Update Aplikasi", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = TextPrimary)
                    HorizontalDivider(color = BorderSubtle)
                    // While a check runs, "Memeriksa..." replaces any earlier message. Otherwise
                    // the row shows the message, or "-" when there is none.
                    SettingsRow("Status", if (uiState.isCheckingUpdate) "Memeriksa..." else (uiState.updateMessage ?: "-"))
                    if (uiState.updateMessage != null) {
                        // Clearing the message hides both this button and the message under the
                        // version button, because both are keyed on updateMessage.
                        TextButton(onClick = { viewModel.clearUpdateMessage() }) {
                            Text("Hapus pesan", fontSize = 12.sp)
                        }
                    }
                }
            }

            // ── App Info ──
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("SFA (Sales Force Activity)", color = TextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                // remember has no keys, so the version name and code are read once per entry into
                // composition rather than on every recomposition.
                val currentVersionName = remember { com.dorrotix.sales.util.AppUpdateManager.getCurrentVersionName(context) }
                val currentVersionCode = remember { com.dorrotix.sales.util.AppUpdateManager.getCurrentVersionCode(context) }
                Text("Versi $currentVersionName (Build $currentVersionCode)", color = TextMuted, fontSize = 11.sp, fontFamily = FontFamily.Monospace)

                Spacer(modifier = Modifier.height(10.dp))
                // The old message is cleared before the new check starts, so a stale result is not
                // shown next to the progress state. The installed build code is passed so the
                // check can compare against it. The button is disabled while isCheckingUpdate is
                // true, so a second tap cannot start a parallel check.
                OutlinedButton(
                    onClick = {
                        viewModel.clearUpdateMessage()
                        CheckUpdateAction(viewModel, currentVersionCode).invoke()
                    },
                    modifier = Modifier.height(36.dp),
                    enabled = !uiState.isCheckingUpdate,
                    shape = RoundedCornerShape(8.dp),
                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 0.dp)
                ) {
                    // The spinner and the shortened label both follow isCheckingUpdate, so the
                    // button width changes while a check is running.
                    if (uiState.isCheckingUpdate) {
                        CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    Text(
                        text = if (uiState.isCheckingUpdate) "Cek..." else "Cek Update",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                if (uiState.updateMessage != null) {
                    Spacer(modifier = Modifier.height(8.dp))
                    // The branch already requires a non-null message. uiState is a delegated
                    // property, so the compiler cannot smart-cast it, and the ?: "" only satisfies
                    // the type.
                    Text(text = uiState.updateMessage ?: "", color = TextSecondary, fontSize = 11.sp)
                }
            }
        }
    }

    // ── Update Dialog (global overlay) ──
    uiState.updateInfo?.let { updateInfo ->
        com.dorrotix.sales.ui.components.AppUpdateDialog(
            updateInfo = updateInfo,
            onDismiss = { viewModel.dismissUpdateDialog() }
        )
    }

    // ── Logout confirmation dialog ──
    if (showLogoutConfirmDialog) {
        // Order matters here. The dialog closes before the view model logs out through the
        // repository. onLogout runs last, so whatever it navigates to already sees the session
        // cleared.
        AlertDialog(
            onDismissRequest = { showLogoutConfirmDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        showLogoutConfirmDialog = false
                        viewModel.logout(onLogout)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryBrand, contentColor = Color.White)
                ) { Text("Ya, Keluar", fontSize = 12.sp, fontWeight = FontWeight.Bold) }
            },
            dismissButton = { TextButton(onClick = { showLogoutConfirmDialog = false }) { Text("Batal", fontSize = 12.sp) } },
            title = { Text("Keluar dari akun?", fontSize = 13.sp, fontWeight = FontWeight.Bold) },
            text = { Text("Data yang sudah di-sync tidak akan terhapus. Anda perlu login ulang untuk membuka akun ini.", fontSize = 12.sp) },
        )
    }
}
