/*
 * Disposal result for a DisposableEffect: when the effect leaves composition or restarts, it stops
 * the tracker's location updates.
 */
package com.dorrotix.sales.ui.home

import androidx.compose.runtime.DisposableEffectResult
import com.dorrotix.sales.data.location.GpsTracker

class StopLocationUpdatesEffect(
    private val gpsTracker: GpsTracker,
) : DisposableEffectResult {
    override fun dispose() {
        gpsTracker.stopLocationUpdates()

    }
}
