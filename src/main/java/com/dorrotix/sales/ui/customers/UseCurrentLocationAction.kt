/*
 * Fills the latitude and longitude fields from the tracker's last known location. When GPS
 * hardware is off, it opens the location settings instead.
 */
package com.dorrotix.sales.ui.customers

import android.content.Context

import androidx.compose.runtime.MutableState

import com.dorrotix.sales.data.location.GpsTracker

import java.util.Locale

internal class UseCurrentLocationAction(
    private val gpsTracker: GpsTracker,
    private val context: Context,
    private val latitudeState: MutableState<String>,
    private val longitudeState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (gpsTracker.checkPermission() && gpsTracker.isGpsHardwareEnabled()) {
            // With no last known location, both fields keep their current text.
            gpsTracker.getLastKnownLocation()?.let { loc ->
                latitudeState.value = String.format(Locale.US, "%.6f", loc.latitude)
                longitudeState.value = String.format(Locale.US, "%.6f", loc.longitude)
            }
        } else if (!gpsTracker.isGpsHardwareEnabled()) {
            // Reached only when GPS is off. If permission is missing while GPS is on, nothing
            // happens.
            gpsTracker.openLocationSettings(context)
        }
    }
}
