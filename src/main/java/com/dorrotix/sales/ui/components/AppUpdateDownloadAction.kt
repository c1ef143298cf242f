/*
 * Starts an app update download when invoked as a callback. It clears the error, marks downloading
 * and sets a small starting progress. It then launches AppUpdateDownloadTask in the given scope,
 * passing it these same state holders.
 */
package com.dorrotix.sales.ui.components

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.dorrotix.sales.data.model.AppVersionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AppUpdateDownloadAction(
    private val scope: CoroutineScope,
    private val errorMessage: MutableState<String?>,
    private val isDownloading: MutableState<Boolean>,
    private val downloadProgress: MutableFloatState,
    private val context: Context,
    private val versionInfo: AppVersionInfo,
) : () -> Unit {
    override fun invoke() {
        errorMessage.value = null
        isDownloading.value = true
        // Progress starts at 0.05 rather than zero, and is already set before the task is
        // launched.
        downloadProgress.floatValue = 0.05f
        scope.launch(
            block = AppUpdateDownloadTask(
                context = context,
                versionInfo = versionInfo,
                downloadProgress = downloadProgress,
                isDownloading = isDownloading,
                errorMessage = errorMessage,
            ),
        )
    }
}
