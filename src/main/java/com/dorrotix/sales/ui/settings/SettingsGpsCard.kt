/*
 * Renders a settings card that shows whether the phone is ready to report location, built from a
 * GpsStatus snapshot. It shows four rows: whether location permission is granted, whether the GPS
 * sensor is on, the battery level with a charging flag, and the latest coordinate text. A button
 * below them passes gpsTracker and context to requestGpsAction. Every row reads
 * gpsStatusState.value during composition, so Compose subscribes to that State and redraws the
 * card whenever a new GpsStatus is set; the card keeps no state of its own and writes nothing
 * back.
 */
package com.dorrotix.sales.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.data.location.GpsStatus
import com.dorrotix.sales.data.location.GpsTracker
import com.dorrotix.sales.ui.theme.PrimaryBrand
import com.dorrotix.sales.ui.theme.PrimaryBrandSubtle
import com.dorrotix.sales.ui.theme.StatusAmber
import com.dorrotix.sales.ui.theme.StatusEmerald
import com.dorrotix.sales.ui.theme.StatusEmeraldBg
import com.dorrotix.sales.ui.theme.TextMuted
import com.dorrotix.sales.ui.theme.TextPrimary
import com.dorrotix.sales.ui.theme.TextSecondary

/**
 * Receives the State object rather than a plain GpsStatus, so the .value reads, and the
 * recompositions they trigger, happen inside this composable instead of in the caller.
 */
@Composable
fun ColumnScope.SettingsGpsCard(
    gpsStatusState: State<GpsStatus>,
    gpsTracker: GpsTracker,
    context: Context
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "STATUS SENSOR GPS & LOKASI HP",
                style = MaterialTheme.typography.labelSmall,
                color = TextMuted
            )
            // The badge background uses the success colour only when isGpsEnabled and
            // hasPermission are both true; if either is false, for example GPS on but permission
            // denied, it falls back to the subtle brand colour.
            Surface(
                shape = RoundedCornerShape(4.dp),
                color = if (gpsStatusState.value.isGpsEnabled && gpsStatusState.value.hasPermission) StatusEmeraldBg else PrimaryBrandSubtle
            ) {
                SettingsGpsBadge(gpsStatusState)
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text("Izin Akses Lokasi:", fontSize = 12.sp, color = TextSecondary)
            // The permission row and the sensor row each switch text and colour on the same
            // boolean, so a tick always appears in emerald and a cross always in the brand colour.
            Text(
                if (gpsStatusState.value.hasPermission) "Diberikan ✓" else "Belum Diberikan ✗",
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                color = if (gpsStatusState.value.hasPermission) StatusEmerald else PrimaryBrand
            )
        }
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text("Sensor GPS Hardware:", fontSize = 12.sp, color = TextSecondary)
            Text(
                if (gpsStatusState.value.isGpsEnabled) "Aktif (ON) ✓" else "Mati di HP ✗",
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                color = if (gpsStatusState.value.isGpsEnabled) StatusEmerald else PrimaryBrand
            )
        }
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text("Daya Baterai Ponsel:", fontSize = 12.sp, color = TextSecondary)
            // Shows the raw level with a percent sign, plus a charging suffix when isCharging is
            // true. The colour thresholds include their lower bound: 50 or more is emerald, 20 to
            // 49 is amber, and below 20 is the brand colour, so a level of 50 shows emerald, 35
            // shows amber and 19 shows brand.
            Text(
                "${gpsStatusState.value.batteryLevel}%${if (gpsStatusState.value.isCharging) " (Pengisian Daya ⚡)" else ""}",
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                color = if (gpsStatusState.value.batteryLevel >= 50) StatusEmerald else if (gpsStatusState.value.batteryLevel >= 20) StatusAmber else PrimaryBrand,
                fontFamily = FontFamily.Monospace
            )
        }
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text("Koordinat GPS Terkini:", fontSize = 12.sp, color = TextSecondary)
            // ifBlank treats an empty or whitespace-only locationText as no fix yet and shows the
            // searching message instead. Monospace at 11.sp, smaller than the other values, keeps
            // the coordinate digits evenly spaced.
            Text(
                gpsStatusState.value.locationText.ifBlank { "Mencari Satelit..." },
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                color = TextPrimary,
                fontFamily = FontFamily.Monospace
            )
        }
        Spacer(Modifier.height(12.dp))
        // The click only hands gpsTracker and context to requestGpsAction and does not refresh the
        // card itself; the rows above change only when gpsStatusState gets a new value.
        OutlinedButton(
            onClick = { com.dorrotix.sales.ui.settings.requestGpsAction(gpsTracker, context) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(6.dp),
            content = {
                Icon(
                    Icons.Default.LocationOn,
                    contentDescription = null,
                    tint = Color.Unspecified,
                    modifier = Modifier.size(14.dp)
                )
                Spacer(Modifier.width(8.dp))
                Text(text = "Aktifkan Izin / Sinkronisasi GPS HP")
            }
        )
    }
}
