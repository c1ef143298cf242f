package com.dorrotix.sales.ui.home

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.runtime.MutableState
import com.dorrotix.sales.data.location.GpsTracker
import com.dorrotix.sales.data.model.Salesman

/**
 * Opens the system location settings from a no-argument callback.
 */
internal class OpenLocationSettingsAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/**
 * Sends the last known fix to the server now. A mocked fix is never sent: it raises the fake-GPS
 * warning instead. With no fix at all nothing is sent.
 */
internal fun broadcastLocation(
    gpsTracker: GpsTracker,
    viewModel: HomeViewModel,
    salesman: Salesman,
    showFakeGpsWarningDialog: MutableState<Boolean>,
) {
    val location = gpsTracker.getLastKnownLocation() ?: return
    if (gpsTracker.detectMockLocation(location)) {
        showFakeGpsWarningDialog.value = true
        return
    }
    viewModel.syncCurrentLocation(location.latitude, location.longitude, location.accuracy, gpsTracker.getBatteryLevel(), "Patroli ${salesman.region}")
}

/**
 * Opens the battery optimisation list so tracking is not stopped in the background; falls back to
 * this app's details page where that list is missing.
 */
internal fun openBatteryOptimizationSettings(context: Context) {
    try {
        context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
