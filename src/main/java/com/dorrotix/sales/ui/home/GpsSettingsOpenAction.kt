package com.dorrotix.sales.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dorrotix.sales.data.location.GpsTracker

@Suppress("FunctionName")
internal class GpsSettingsOpenActionCompose(
    private val gpsTracker: GpsTracker,
    private val context: Context,
    private val showGpsSettingsDialogDelegate: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Hides the dialog before opening system location settings, so it is not still open on return.
     */
    override fun invoke() {
        showGpsSettingsDialogDelegate.value = false
        gpsTracker.openLocationSettings(context)
    }
}
