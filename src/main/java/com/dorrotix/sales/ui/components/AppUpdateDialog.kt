package com.dorrotix.sales.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.data.model.AppVersionInfo
import com.dorrotix.sales.ui.theme.PrimaryBrand
import com.dorrotix.sales.ui.theme.TextMuted
import com.dorrotix.sales.ui.theme.TextSecondary

/**
 * Offers a newer version: its name, size and release notes, and a button that downloads and
 * installs it (AppUpdateDownloadAction). A mandatory update cannot be put off.
 */
@Composable
fun AppUpdateDialog(updateInfo: AppVersionInfo, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isDownloading = remember { mutableStateOf(false) }
    val downloadProgress = remember { mutableFloatStateOf(0f) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = { if (!updateInfo.isMandatory && !isDownloading.value) onDismiss() },
        title = { Text("Pembaruan Tersedia", fontSize = 14.sp, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Versi ${updateInfo.versionName} (Build ${updateInfo.versionCode})", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                if (updateInfo.fileSizeBytes > 0) {
                    Text("Ukuran: ${"%.1f".format(updateInfo.fileSizeBytes / 1048576f)} MB", fontSize = 11.sp, color = TextMuted)
                }
                if (updateInfo.releaseNotes.isNotBlank()) {
                    Text(updateInfo.releaseNotes, fontSize = 12.sp, color = TextSecondary)
                }
                if (isDownloading.value) {
                    LinearProgressIndicator(progress = { downloadProgress.floatValue }, modifier = Modifier.fillMaxWidth())
                    Text("Mengunduh... ${(downloadProgress.floatValue * 100).toInt()}%", fontSize = 11.sp, color = TextMuted)
                }
                errorMessage.value?.let { Text(it, fontSize = 11.sp, color = PrimaryBrand) }
            }
        },
        confirmButton = {
            Button(
                onClick = AppUpdateDownloadAction(scope, errorMessage, isDownloading, downloadProgress, context, updateInfo),
                enabled = !isDownloading.value,
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryBrand, contentColor = Color.White)
            ) { Text("Unduh & Pasang", fontSize = 12.sp, fontWeight = FontWeight.Bold) }
        },
        dismissButton = {
            if (!updateInfo.isMandatory) {
                TextButton(onClick = onDismiss, enabled = !isDownloading.value) { Text("Nanti", fontSize = 12.sp) }
            }
        }
    )
}
