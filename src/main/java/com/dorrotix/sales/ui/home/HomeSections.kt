/*
 * Draws the dashboard sections from values passed in. None of these composables holds state or
 * computes totals, so HomeScreen decides every figure and these only format and lay them out.
 * Percentages arrive on a 0..100 scale and are turned into 0..1 bar progress here. Click targets
 * in the header and summary are wrapped in action objects such as NavigateToLeaderboardAction
 * rather than passed straight through. The GPS banner switches its colours, text and button target
 * on the single isFakeGpsDetected flag.
 */
package com.dorrotix.sales.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.data.location.GpsStatus
import com.dorrotix.sales.data.model.Salesman
import com.dorrotix.sales.ui.theme.CrmRed
import com.dorrotix.sales.ui.theme.CrmRedBg
import com.dorrotix.sales.ui.theme.IktBorder
import com.dorrotix.sales.ui.theme.IktBrandPrimary
import com.dorrotix.sales.ui.theme.IktTextDark
import com.dorrotix.sales.ui.theme.IktTextGray
import com.dorrotix.sales.ui.theme.StatusAmber
import com.dorrotix.sales.ui.theme.StatusEmerald
import com.dorrotix.sales.ui.theme.StatusSky
import java.util.Locale

// ── Header: name, region, points chip (leaderboard), settings icon ──
@Composable
fun HomeHeaderSection(
    onNavigateToSettings: () -> Unit,
    salesman: Salesman?,
    onNavigateToLeaderboard: () -> Unit,
    totalPoints: Int
) {
    // The 48 dp bottom padding extends the brand-coloured band well below the text.
    Box(modifier = Modifier.fillMaxWidth().background(IktBrandPrimary).padding(start = 20.dp, end = 8.dp, top = 20.dp, bottom = 48.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Selamat datang,", color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
                // Before the salesman loads, the name reads - and the region line is empty but
                // still takes its row.
                Text(salesman?.name ?: "-", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(salesman?.region ?: "", color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
            }
            // clip comes before background and clickable, so both the tint and the press ripple
            // follow the rounded chip.
            Row(
                modifier = Modifier.clip(RoundedCornerShape(20.dp)).background(Color.White.copy(alpha = 0.2f))
                    .clickable(onClick = NavigateToLeaderboardAction(onNavigateToLeaderboard)).padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Filled.EmojiEvents, contentDescription = null, tint = Color(0xFFFDE68A), modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(4.dp))
                Text("$totalPoints Poin", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            IconButton(onClick = NavigateToSettingsAction(onNavigateToSettings)) {
                Icon(Icons.Filled.Settings, contentDescription = "Pengaturan", tint = Color.White)
            }
        }
    }
}

@Composable
fun DaysLeftBadgeContent(daysLeft: Int) {
    // daysLeft, as HomeScreen computes it, excludes today, so on the last day of the month this
    // reads Sisa 0 hari.
    Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("⏳", fontSize = 16.sp)
        Spacer(Modifier.width(8.dp))
        Text("Sisa $daysLeft hari lagi bulan ini", color = Color(0xFF92400E), fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Shared by the volume and points rows. The label prints percent rounded to no decimals and can
 * exceed 100, while the bar divides by 100 and clamps to 0..1. For example, 125.0 prints 125% with
 * a full bar, and 33.4 prints 33%.
 */
@Composable
private fun ProgressRow(label: String, valueText: String, percent: Double, remainingText: String, color: Color) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label, color = IktTextGray, fontSize = 12.sp)
            // Locale.US fixes the number format instead of following the device locale.
            Text(String.format(Locale.US, "%.0f%%", percent), color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Text(valueText, color = IktTextDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        // Clamping keeps a negative or over-target percent inside the bar's 0..1 range.
        LinearProgressIndicator(
            progress = { (percent / 100.0).toFloat().coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
            color = color,
            trackColor = IktBorder
        )
        Spacer(Modifier.height(2.dp))
        Text(remainingText, color = IktTextGray, fontSize = 11.sp)
    }
}

@Composable
fun SalesSummaryContent(
    dateRangeText: String,
    onNavigateToLeaderboard: () -> Unit,
    totalVolumeKg: Double,
    targetVolumeKg: Double,
    volumePercent: Double,
    remainingVolumeKg: Double,
    totalPoints: Int,
    targetPoints: Int,
    pointsPercent: Double,
    remainingPoints: Int
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Target Bulan Ini", color = IktTextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(dateRangeText, color = IktTextGray, fontSize = 11.sp)
            }
            TextButton(onClick = LeaderboardNavigation(onNavigateToLeaderboard)) { Text("Peringkat", fontSize = 12.sp) }
        }
        // Example: 150.25 kg of a 200 kg target prints 150.3 / 200 kg. The remaining text reads
        // Kurang 0.0 kg once the caller's clamp reaches zero.
        ProgressRow(
            label = "Volume Penjualan",
            valueText = String.format(Locale.US, "%.1f / %.0f kg", totalVolumeKg, targetVolumeKg),
            percent = volumePercent,
            remainingText = String.format(Locale.US, "Kurang %.1f kg", remainingVolumeKg),
            color = StatusEmerald
        )
        // Points are integers, so they print without a format string; remainingPoints is already
        // clamped at 0 by the caller.
        ProgressRow(
            label = "Poin",
            valueText = "$totalPoints / $targetPoints poin",
            percent = pointsPercent,
            remainingText = "Kurang $remainingPoints poin",
            color = StatusAmber
        )
    }
}

@Composable
fun WeeklyActivityContent(
    total7DaysActivities: Int,
    sevenDaysActivity: List<DailyActivitySummary>,
    maxDailyCount: Int
) {
    // Expects the summaries oldest first, as HomeScreen builds them, since columns are drawn left
    // to right in list order.
    Column(modifier = Modifier.padding(16.dp)) {
        Text("Aktivitas 7 Hari Terakhir", color = IktTextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text("$total7DaysActivities aktivitas", color = IktTextGray, fontSize = 11.sp)
        Spacer(Modifier.height(12.dp))
        // Each day gets an equal-weight column with its content pushed to the bottom of the fixed
        // 110 dp height, so the bars rise from a shared baseline.
        Row(modifier = Modifier.fillMaxWidth().height(110.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            sevenDaysActivity.forEach { day ->
                val total = day.visitCount + day.leadsCount + day.closingCount
                Column(modifier = Modifier.weight(1f).fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Bottom) {
                    // The number shows the day's combined visits, prospects and orders, the same
                    // total used for scaling.
                    Text("$total", color = IktTextDark, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    // One stacked bar per day: visits, prospects, orders; scaled to the busiest day.
                    Column(modifier = Modifier.width(14.dp).clip(RoundedCornerShape(4.dp))) {
                        // A Column stacks top to bottom, so orders sit on top and visits at the
                        // base. Each height is 60 dp times count over maxDailyCount in integer
                        // maths. With a maximum of 5, 3 visits give 36 dp and 1 order gives 12 dp.
                        // With a maximum above 60, a single count gives 0 dp and its colour does
                        // not show.
                        listOf(day.closingCount to StatusEmerald, day.leadsCount to StatusAmber, day.visitCount to StatusSky).forEach { (count, color) ->
                            if (count > 0) Box(Modifier.fillMaxWidth().height((60 * count / maxDailyCount.coerceAtLeast(1)).dp).background(color))
                        }
                    }
                    Text(day.dayLabel, color = IktTextGray, fontSize = 10.sp)
                    Text(day.dayNum, color = IktTextDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The legend totals are summed over the week, so together they equal
            // total7DaysActivities as HomeScreen computes it.
            listOf(
                "Kunjungan ${sevenDaysActivity.sumOf { it.visitCount }}" to StatusSky,
                "Prospek ${sevenDaysActivity.sumOf { it.leadsCount }}" to StatusAmber,
                "Order ${sevenDaysActivity.sumOf { it.closingCount }}" to StatusEmerald
            ).forEach { (label, color) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(8.dp).clip(CircleShape).background(color))
                    Spacer(Modifier.width(4.dp))
                    Text(label, color = IktTextGray, fontSize = 11.sp)
                }
            }
        }
    }
}

@Composable
fun TopCustomersContent(
    topCustomers: List<TopCustomerItem>,
    maxCustomerVol: Double,
    dateRangeText: String
) {
    // Bars are scaled to maxCustomerVol, not to a target: a 40 kg customer against an 80 kg
    // maximum fills half, and with HomeScreen's values the first-ranked row fills completely.
    Column(modifier = Modifier.padding(16.dp)) {
        Text("Pelanggan Teratas", color = IktTextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(dateRangeText, color = IktTextGray, fontSize = 11.sp)
        Spacer(Modifier.height(8.dp))
        topCustomers.forEach { item ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                // A fixed 28 dp rank column keeps names and bars aligned across rows.
                Text("#${item.rank}", color = IktBrandPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.width(28.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(item.name, color = IktTextDark, fontSize = 13.sp)
                    // The guard returns 0 when maxCustomerVol is 0, avoiding a division by zero.
                    LinearProgressIndicator(
                        progress = { if (maxCustomerVol > 0) (item.volumeKg / maxCustomerVol).toFloat() else 0f },
                        modifier = Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)),
                        color = IktBrandPrimary,
                        trackColor = IktBorder
                    )
                }
                Spacer(Modifier.width(8.dp))
                // %.1f with Locale.US prints one decimal with a dot, so 7.25 shows as 7.3 kg.
                Text(String.format(Locale.US, "%.1f kg", item.volumeKg), color = IktTextDark, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
fun AnnouncementsSection(uiState: HomeUiState) {
    // Not wrapped in HomeCard: it copies the card's outer padding but draws each announcement as
    // its own bordered surface.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 20.dp)) {
        Text("Pengumuman", color = IktTextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        uiState.announcements.forEach { announcement ->
            val urgent = announcement.priority == "urgent"
            Surface(
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                shape = RoundedCornerShape(12.dp),
                color = if (urgent) CrmRedBg else Color.White,
                border = BorderStroke(1.dp, if (urgent) Color(0xFFFCA5A5) else IktBorder)
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(announcement.title, color = IktTextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text(announcement.content, color = IktTextGray, fontSize = 12.sp)
                    Text(announcement.authorName, color = IktTextGray, fontSize = 10.sp)
                }
            }
        }
    }
}

// ── GPS tracking status banner: fake GPS or location services off ──
@Composable
fun GpsTrackingStatusBanner(
    gpsStatus: GpsStatus,
    lastGpsSyncText: String?,
    isGpsSyncing: Boolean,
    onRefreshClick: () -> Unit,
    onOpenSettingsClick: () -> Unit,
    onFakeGpsWarningClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Every branch below keys on this flag. When it is set, the banner uses red styling, the
    // fake-GPS message and onFakeGpsWarningClick. Otherwise it uses amber styling, the location
    // text and onOpenSettingsClick.
    val fake = gpsStatus.isFakeGpsDetected
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = if (fake) CrmRedBg else Color(0xFFFEF3C7),
        border = BorderStroke(1.dp, if (fake) CrmRed else Color(0xFFFDE68A))
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With the flag set but no warning message, the plain location text is shown in
                // the red style.
                Text(
                    text = if (fake) (gpsStatus.fakeGpsWarningMessage ?: gpsStatus.locationText) else gpsStatus.locationText,
                    color = if (fake) Color(0xFF991B1B) else Color(0xFF92400E),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                // Refresh is shown in both states and only calls the callback it is given.
                IconButton(onClick = onRefreshClick) {
                    Icon(Icons.Filled.Refresh, contentDescription = "Perbarui GPS", tint = IktTextGray)
                }
            }
            // A send in progress hides the last sync text; when neither applies, no status line is
            // drawn.
            if (isGpsSyncing) Text("Mengirim lokasi...", color = IktTextGray, fontSize = 11.sp)
            else if (lastGpsSyncText != null) Text(lastGpsSyncText, color = IktTextGray, fontSize = 11.sp)
            // The button label and its target follow the same flag as the colours.
            TextButton(onClick = if (fake) onFakeGpsWarningClick else onOpenSettingsClick) {
                Text(if (fake) "Cek Lokasi" else "Aktifkan GPS", fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
