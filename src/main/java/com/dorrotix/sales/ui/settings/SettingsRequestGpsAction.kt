package com.dorrotix.sales.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.dorrotix.sales.data.location.GpsTracker

/**
 * Asks the tracker for fresh location updates, which republishes its status. Without location
 * permission the app's settings page opens (permission is granted there); with the GPS off the
 * location settings open.
 */
fun requestGpsAction(gpsTracker: GpsTracker, context: Context) {
    gpsTracker.requestLocationUpdates { }
    if (!gpsTracker.checkPermission()) {
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    } else if (!gpsTracker.isGpsHardwareEnabled()) {
        gpsTracker.openLocationSettings(context)
    }
}
