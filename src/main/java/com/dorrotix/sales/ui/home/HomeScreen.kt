/*
 * Builds the salesman dashboard from HomeViewModel state. It derives month volume and points
 * progress, a seven-day activity summary and the top five customers, and hands them to
 * HomeScreenLazyColumnContent for the upper list sections. It then adds the sync card and the
 * customer list itself. A GpsTracker is remembered for as long as the screen stays composed, and
 * it feeds both the status text and the location actions. The fake-GPS and GPS-off dialogs are
 * driven by two local Boolean states that the action objects set and clear. Every date figure uses
 * the WIB calendar and formatters, so day and month boundaries follow that zone, not the device's.
 */
package com.dorrotix.sales.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dorrotix.sales.data.location.GpsTracker
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.theme.CanvasBg
import com.dorrotix.sales.ui.theme.IktBorder
import com.dorrotix.sales.ui.theme.IktBrandPrimary
import com.dorrotix.sales.ui.theme.IktTextDark
import com.dorrotix.sales.ui.theme.IktTextGray
import com.dorrotix.sales.ui.theme.StatusAmber
import com.dorrotix.sales.ui.theme.StatusEmerald
import com.dorrotix.sales.util.DateTimeUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * HomeViewModel initializer. Extras are ignored, and each call builds a new model on the given
 * repository.
 */
class HomeVmInitializer(
    private val repository: SalesRepository,
) : (CreationExtras) -> HomeViewModel {
    /**
     * The viewModel factory calls this only when no HomeViewModel is stored yet for the owner, so
     * later recompositions reuse the first model and the repository given then.
     */
    override fun invoke(extras: CreationExtras): HomeViewModel = HomeViewModel(repository)
}

/**
 * HomeScreen - salesman dashboard. Location updates run while it is shown and stop when it leaves.
 */
@Composable
fun HomeScreen(
    repository: SalesRepository,
    onNavigateToActivity: () -> Unit,
    onNavigateToActivityForCustomer: (customerId: Int, clientName: String) -> Unit,
    onNavigateToTodoList: () -> Unit,
    onNavigateToCustomer: (customerId: Int) -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToLeaderboard: () -> Unit,
    onNavigateToChat: () -> Unit,
    onNavigateToProspects: () -> Unit,
    viewModel: HomeViewModel = viewModel(factory = viewModelFactory { initializer(HomeVmInitializer(repository)) })
) {
    val context = LocalContext.current
    // Remembered without keys, so one tracker lives while the screen stays composed, and the
    // DisposableEffect keyed on it starts updates once rather than on each recomposition.
    val gpsTracker = remember { GpsTracker(context) }
    val gpsStatus = gpsTracker.status.collectAsState()
    val uiState = viewModel.uiState.collectAsState()
    val showFakeGpsWarningDialog = remember { mutableStateOf(false) }
    // Read from GPS status only on first composition: if GPS was on then, this stays false and the
    // dialog does not appear even if GPS is switched off later.
    val showGpsSettingsDialog = remember { mutableStateOf(!gpsStatus.value.isGpsEnabled) }

    DisposableEffect(gpsTracker) {
        // The battery level is read once when the effect starts and handed to
        // LocationUpdateHandler as a fixed value. StopLocationUpdatesEffect is the effect's
        // dispose result, so it runs when the screen leaves composition.
        gpsTracker.requestLocationUpdates(LocationUpdateHandler(gpsTracker, viewModel, gpsTracker.getBatteryLevel(), showFakeGpsWarningDialog))
        StopLocationUpdatesEffect(gpsTracker)
    }

    // Shown again after another screen: reload the figures (init loaded the first showing).
    val shownBefore = rememberSaveable { mutableStateOf(false) }
    // rememberSaveable keeps the flag when the user navigates away and back, while
    // LaunchedEffect(Unit) reruns on each new entry, so only the very first entry skips the
    // reload.
    LaunchedEffect(Unit) {
        if (shownBefore.value) viewModel.loadDashboardData()
        shownBefore.value = true
    }

    val state = uiState.value
    val salesman = state.salesman

    // ── Month figures (WIB) ──
    val cal = DateTimeUtils.getWibCalendar()
    val lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    // Today is not counted: on day 10 of a 30-day month lastDay is 30 and daysLeft is 20, and on
    // the last day it is 0.
    val daysLeft = lastDay - cal.get(Calendar.DAY_OF_MONTH)
    val monthFmt = SimpleDateFormat("MMM yyyy", Locale("id", "ID")).apply { timeZone = DateTimeUtils.WIB }
    val dateRangeText = "1 - $lastDay ${monthFmt.format(cal.time)}"
    // Locale.US gives fixed ASCII digits in yyyy-MM form; month totals below come only from
    // recentActivities whose createdAt isSameMonthWib accepts for this key.
    val monthKey = SimpleDateFormat("yyyy-MM", Locale.US).apply { timeZone = DateTimeUtils.WIB }.format(cal.time)
    val monthActivities = state.recentActivities.filter { DateTimeUtils.isSameMonthWib(it.createdAt, monthKey) }

    val totalVolumeKg = monthActivities.sumOf { it.meatWeightKg }
    // The target is the sum of every listed customer's targetKg, so it follows the customer list,
    // not the activities.
    val targetVolumeKg = state.customers.sumOf { it.targetKg.toDouble() }
    // A zero target yields 0 percent instead of dividing by zero; 150 kg of a 200 kg target gives
    // 75.0, and 250 kg gives 125.0, which is not capped here.
    val volumePercent = if (targetVolumeKg > 0) totalVolumeKg * 100 / targetVolumeKg else 0.0
    val remainingVolumeKg = (targetVolumeKg - totalVolumeKg).coerceAtLeast(0.0)

    // When no leaderboard entry matches the salesman's id, points and target both fall back to 0.
    val myEntry = state.leaderboard.firstOrNull { it.salesId == salesman?.id }
    val totalPoints = myEntry?.totalPoints ?: 0
    val targetPoints = myEntry?.targetPoints ?: 0
    // Multiplying by 100.0 makes this floating point: 45 of 60 points gives 75.0, and a target of
    // 0 gives 0.0.
    val pointsPercent = if (targetPoints > 0) totalPoints * 100.0 / targetPoints else 0.0
    val remainingPoints = (targetPoints - totalPoints).coerceAtLeast(0)

    // ── Last 7 days, oldest first ──
    val dayKeyFmt = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = DateTimeUtils.WIB }
    val dayLabelFmt = SimpleDateFormat("EEE", Locale("id", "ID")).apply { timeZone = DateTimeUtils.WIB }
    // back goes from 6 down to 0, so the list runs from six days ago to today. Each day is a fresh
    // WIB calendar moved back that many days, and Calendar.add rolls over month and year ends.
    val sevenDaysActivity = (6 downTo 0).map { back ->
        val day = DateTimeUtils.getWibCalendar().apply { add(Calendar.DAY_OF_MONTH, -back) }
        val key = dayKeyFmt.format(day.time)
        val acts = state.recentActivities.filter { DateTimeUtils.isSameDateWib(it.createdAt, key) }
        DailyActivitySummary(
            dayLabel = dayLabelFmt.format(day.time),
            dayNum = day.get(Calendar.DAY_OF_MONTH).toString(),
            visitCount = acts.count { it.activityType == "visit" },
            leadsCount = state.prospects.count { DateTimeUtils.isSameDateWib(it.createdAt, key) },
            closingCount = acts.count { it.activityType == "order" }
        )
    }
    val total7DaysActivities = sevenDaysActivity.sumOf { it.visitCount + it.leadsCount + it.closingCount }
    // The list always has seven entries, so maxOf has values; the floor of 1 keeps bar heights
    // from dividing by zero in an empty week.
    val maxDailyCount = sevenDaysActivity.maxOf { it.visitCount + it.leadsCount + it.closingCount }.coerceAtLeast(1)

    // ── Top customers by this month's volume ──
    val topCustomers = monthActivities.groupBy { it.clientName }
        .map { (name, acts) -> name to acts.sumOf { it.meatWeightKg } }
        .filter { it.second > 0 }
        .sortedByDescending { it.second }
        .take(5)
        .mapIndexed { i, (name, kg) -> TopCustomerItem(rank = i + 1, name = name, volumeKg = kg) }
    // topCustomers groups this month's activities by client name, drops zero totals and ranks the
    // five largest from 1, so this maximum is the first entry's volume, or 0.0 when there are
    // none.
    val maxCustomerVol = topCustomers.maxOfOrNull { it.volumeKg } ?: 0.0

    // Arguments are positional, so their order must match HomeScreenLazyColumnContent's
    // parameters. The object is invoked on the LazyListScope below so that the upper sections come
    // first.
    val listContent = HomeScreenLazyColumnContent(
        onNavigateToSettings, salesman, onNavigateToLeaderboard, totalPoints, uiState, onNavigateToChat,
        gpsStatus, gpsTracker, context, viewModel, showFakeGpsWarningDialog, daysLeft, dateRangeText,
        totalVolumeKg, targetVolumeKg, volumePercent, remainingVolumeKg, targetPoints, pointsPercent,
        remainingPoints, total7DaysActivities, sevenDaysActivity, maxDailyCount, topCustomers, maxCustomerVol
    )

    Scaffold(
        containerColor = CanvasBg,
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onNavigateToActivity,
                containerColor = IktBrandPrimary,
                contentColor = Color.White,
                icon = { Icon(Icons.Filled.Add, contentDescription = null) },
                text = { Text("Aktivitas Baru", fontWeight = FontWeight.Bold) }
            )
        }
    ) { paddingValues ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            listContent(this)
            item {
                HomeCard {
                    // Offline queue: activities saved while offline, sent on demand.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "${state.offlineQueueCount} aktivitas belum terkirim",
                            color = if (state.offlineQueueCount > 0) StatusAmber else StatusEmerald,
                            fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)
                        )
                        Button(onClick = { viewModel.syncOfflineQueue() }, enabled = state.offlineQueueCount > 0) {
                            Text("Sinkronkan", fontSize = 12.sp)
                        }
                    }
                    state.syncSuccessMessage?.let { Text(it, color = StatusEmerald, fontSize = 12.sp) }
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            if (state.isGpsSyncing) "Mengirim lokasi..." else state.lastGpsSyncText ?: gpsStatus.value.locationText,
                            color = IktTextGray, fontSize = 12.sp, modifier = Modifier.weight(1f)
                        )
                        // The send action needs a non-null salesman, so the button is hidden until
                        // the salesman is loaded.
                        if (salesman != null) {
                            OutlinedButton(onClick = BroadcastLocationAction(gpsTracker, viewModel, salesman, showFakeGpsWarningDialog)) {
                                Text("Kirim Lokasi Sekarang", fontSize = 12.sp)
                            }
                        }
                    }
                    TextButton(onClick = OpenBatteryOptimizationSettingsAction(context)) {
                        Text("Izinkan pelacakan di latar belakang (baterai)", fontSize = 12.sp)
                    }
                }
            }
            item {
                HomeCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Pelanggan Saya", color = IktTextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        TextButton(onClick = onNavigateToProspects) { Text("Prospek", fontSize = 12.sp) }
                        TextButton(onClick = onNavigateToTodoList) { Text("Rute Hari Ini", fontSize = 12.sp) }
                    }
                    // All customers are composed inside this one lazy item, so this list is not
                    // virtualised and a long list is laid out in full.
                    state.customers.forEach { customer ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f).clickable { onNavigateToCustomer(customer.id) }.padding(vertical = 6.dp)) {
                                Text(customer.name, color = IktTextDark, fontSize = 13.sp)
                                Text(customer.city, color = IktTextGray, fontSize = 11.sp)
                            }
                            // This is separate from the row's tap, which opens the customer; it
                            // passes id and name to onNavigateToActivityForCustomer.
                            TextButton(onClick = { onNavigateToActivityForCustomer(customer.id, customer.name) }) {
                                Text("Kunjungi ${customer.name}", fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
            // Leaves empty space after the last card so the floating action button does not sit
            // over it.
            item { Spacer(Modifier.height(80.dp)) }
        }
    }

    // Nothing in this function clears the flag, so the dialog stays until one of the actions it is
    // given changes it.
    if (showFakeGpsWarningDialog.value) {
        AlertDialog(
            onDismissRequest = FakeGpsWarningDismissAction(showFakeGpsWarningDialog),
            title = { Text("Fake GPS Terdeteksi") },
            text = { Text("Terdeteksi Fake GPS / Mock Location! Lokasi palsu ditolak demi kepatuhan operasional sales. Matikan aplikasi lokasi palsu di Opsi Pengembang.") },
            confirmButton = { TextButton(onClick = FakeGpsDeveloperSettingsAction(gpsTracker, context, showFakeGpsWarningDialog)) { Text("Buka Opsi Pengembang") } },
            dismissButton = { TextButton(onClick = FakeGpsWarningDismissAction(showFakeGpsWarningDialog)) { Text("Tutup") } }
        )
    }
    // Both checks are needed: the dialog hides by itself once GPS turns on, and once the flag is
    // cleared it stays closed even while GPS remains off.
    if (showGpsSettingsDialog.value && !gpsStatus.value.isGpsEnabled) {
        AlertDialog(
            onDismissRequest = GpsSettingsDismissAction(showGpsSettingsDialog),
            title = { Text("GPS Belum Aktif") },
            text = { Text("Aktifkan GPS agar lokasi kunjungan dapat dilacak.") },
            confirmButton = { TextButton(onClick = GpsSettingsOpenAction(gpsTracker, context, showGpsSettingsDialog)) { Text("Buka Pengaturan") } },
            dismissButton = { TextButton(onClick = GpsSettingsDismissAction(showGpsSettingsDialog)) { Text("Nanti") } }
        )
    }
}

@Composable
private fun HomeCard(content: @Composable () -> Unit) {
    // The 20 dp side and bottom padding is applied outside the surface, so it spaces the cards
    // apart rather than padding their content.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 20.dp),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        shadowElevation = 1.dp,
        border = BorderStroke(1.dp, IktBorder)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) { content() }
    }
}
