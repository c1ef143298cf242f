package com.dorrotix.sales.ui.todo

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorrotix.sales.data.model.RouteScheduleItem

/**
 * Opens one driving route through all given stops in their order: the last stop is the
 * destination, the others are waypoints, and the start is the device's own position. A stop
 * whose coordinates are 0 is routed by its address.
 */
internal fun openGoogleMapsMultiStopRoute(context: Context, routes: List<RouteScheduleItem>) {
    if (routes.isEmpty()) return
    val stops = routes.map { r ->
        if (r.latitude == 0.0 && r.longitude == 0.0) r.address else "${r.latitude},${r.longitude}"
    }
    val waypoints = stops.dropLast(1)
    val uri = Uri.parse(
        "https://www.google.com/maps/dir/?api=1&destination=${Uri.encode(stops.last())}" +
            (if (waypoints.isEmpty()) "" else "&waypoints=${Uri.encode(waypoints.joinToString("|"))}") +
            "&travelmode=driving"
    )
    val mapsIntent = Intent(Intent.ACTION_VIEW, uri).setPackage("com.google.android.apps.maps")
    try {
        context.startActivity(mapsIntent)
    } catch (e: ActivityNotFoundException) {
        // Without the Maps app the same link opens in the browser
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
