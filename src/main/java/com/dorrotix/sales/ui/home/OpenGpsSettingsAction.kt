package com.dorrotix.sales.ui.home

import android.content.Context
import androidx.compose.runtime.State
import com.dorrotix.sales.data.location.GpsStatus
import com.dorrotix.sales.data.location.GpsTracker

/**
 * Reads gpsStatus when invoked, not when built, so the chosen settings screen follows the latest
 * status.
 */
internal class OpenGpsSettingsAction(
    private val gpsTracker: GpsTracker,
    private val context: Context,
    private val gpsStatus: State<GpsStatus>,
) : () -> Unit {
    override fun invoke() {
        // A detected fake GPS is handled in developer settings, otherwise location settings are opened.
        if (gpsStatus.value.isFakeGpsDetected) gpsTracker.openDeveloperSettings(context)
        else gpsTracker.openLocationSettings(context)
    }
}
