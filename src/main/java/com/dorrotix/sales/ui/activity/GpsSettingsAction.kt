/*
 * Closes the GPS settings dialog by clearing its Compose state flag, then asks the tracker to open
 * the device location settings.
 */
package com.dorrotix.sales.ui.activity

import android.content.Context

import androidx.compose.runtime.MutableState

import com.dorrotix.sales.data.location.GpsTracker

/**
 * Implementing () -> Unit lets an instance be passed wherever a no-argument callback is expected.
 */
internal class GpsSettingsAction(
    private val gpsTracker: GpsTracker,
    private val context: Context,
    private val showGpsSettingsDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showGpsSettingsDialog.value = false
        gpsTracker.openLocationSettings(context)
    }
}
