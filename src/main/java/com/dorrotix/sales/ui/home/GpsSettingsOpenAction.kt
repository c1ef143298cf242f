/*
 * Callback for the GPS settings dialog that hides the dialog by clearing the shared flag, then
 * asks the tracker to open location settings with the stored context.
 */
package com.dorrotix.sales.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dorrotix.sales.data.location.GpsTracker

internal class GpsSettingsOpenAction(
    private val gpsTracker: GpsTracker,
    private val context: Context,
    private val showGpsSettingsDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showGpsSettingsDialog.value = false
        gpsTracker.openLocationSettings(context)
    }
}
