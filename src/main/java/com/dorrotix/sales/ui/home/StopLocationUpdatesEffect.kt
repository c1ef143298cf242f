package com.dorrotix.sales.ui.home

import androidx.compose.runtime.DisposableEffectResult
import com.dorrotix.sales.data.location.GpsTracker

@Suppress("FunctionName")
class StopLocationUpdatesEffectCompose(
    private val gpsTracker: GpsTracker,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition, so location updates stop with it.
     */
    override fun dispose() {
        gpsTracker.stopLocationUpdates()

    }
}
