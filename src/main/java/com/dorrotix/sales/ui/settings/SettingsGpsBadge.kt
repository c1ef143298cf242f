package com.dorrotix.sales.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.data.location.GpsStatus
import com.dorrotix.sales.ui.theme.PrimaryBrand
import com.dorrotix.sales.ui.theme.StatusEmerald

/**
 * Badge text inside the GPS card's status chip: ready only with GPS on and permission granted,
 * the same rule as the chip's background.
 */
@Composable
fun SettingsGpsBadge(gpsStatusState: State<GpsStatus>) {
    val ready = gpsStatusState.value.isGpsEnabled && gpsStatusState.value.hasPermission
    Text(
        text = if (ready) "GPS SIAP" else "GPS TIDAK AKTIF",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        color = if (ready) StatusEmerald else PrimaryBrand
    )
}
