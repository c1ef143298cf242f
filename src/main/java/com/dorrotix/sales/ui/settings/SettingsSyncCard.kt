/*
 * Renders the offline sync queue section of the settings screen, reading every value from the
 * SettingsUiState in uiState. Its only user action, the button tap, goes to
 * viewModel.syncQueueNow. The queue count, the isSyncing flag and syncResult decide the text
 * colours, whether the button is enabled, what the button shows, and whether a result line
 * appears. Because uiState.value is read during composition, any change to that state recomposes
 * the card. It extends ColumnScope, so it must be called inside a Column, and it lays out its
 * content in its own padded inner Column.
 */
package com.dorrotix.sales.ui.settings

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
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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

import com.dorrotix.sales.ui.theme.CrmBlueAction
import com.dorrotix.sales.ui.theme.PrimaryBrand
import com.dorrotix.sales.ui.theme.StatusAmber
import com.dorrotix.sales.ui.theme.StatusEmerald
import com.dorrotix.sales.ui.theme.TextMuted

@Composable
fun ColumnScope.SettingsSyncCard(uiState: State<SettingsUiState>, viewModel: SettingsViewModel) {
    Column(modifier = Modifier.padding(14.dp)) {
        Text(
            text = "ANTREAN SINKRONISASI OFFLINE",
            style = MaterialTheme.typography.labelSmall,
            color = TextMuted
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "Log aktivitas tersimpan otomatis saat tidak ada sinyal seluler / internet di basement dan otomatis terkirim saat online.",
            color = TextMuted,
            fontSize = 11.sp
        )
        Spacer(Modifier.height(12.dp))

        // Bar Status Offline
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Any pending log, such as a count of 3, colours the count StatusAmber; an empty queue
            // with a count of 0 shows StatusEmerald.
            Text(
                text = "${uiState.value.offlineQueueCount} Log Belum Terkirim",
                fontWeight = FontWeight.Bold,
                color = if (uiState.value.offlineQueueCount > 0) StatusAmber else StatusEmerald,
                fontSize = 13.sp,
                fontFamily = FontFamily.Monospace
            )

            // Enabled only when the queue is not empty and no sync is running, for example a count
            // of 2 with isSyncing false. This stops a second syncQueueNow call while one is in
            // progress, and stops a tap on an empty queue.
            Button(
                onClick = { viewModel.syncQueueNow() },
                enabled = uiState.value.offlineQueueCount > 0 && !uiState.value.isSyncing,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = CrmBlueAction, contentColor = Color.White),
                content = {
                    if (uiState.value.isSyncing) {
                        // While isSyncing stays true, a small white spinner and "Sync..." replace
                        // the sync icon and its label.
                        CircularProgressIndicator(modifier = Modifier.size(14.dp), color = Color.White, strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                        Text("Sync...", fontSize = 12.sp)
                    } else {
                        Icon(Icons.Filled.Sync, null, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(6.dp))
                        Text("Sinkronisasi", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            )
        }

        // The spacer and result line appear only when syncResult is non-null, so a null result
        // leaves no gap under the row.
        if (uiState.value.syncResult != null) {
            Spacer(Modifier.height(8.dp))
            // The ?: "" only satisfies the nullable type, since the outer check has already
            // excluded null. Text starting with "Gagal" is coloured PrimaryBrand, and any other
            // result is coloured StatusEmerald.
            Text(
                text = uiState.value.syncResult ?: "",
                color = if (uiState.value.syncResult?.startsWith("Gagal") == true) PrimaryBrand else StatusEmerald,
                fontSize = 12.sp
            )
        }
    }
}
