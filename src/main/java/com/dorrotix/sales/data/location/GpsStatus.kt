/*
 * Holds one snapshot of location permission, provider state, the latest fix, battery state and
 * mock-location findings. GpsTracker builds these and publishes them through its state flow.
 */
package com.dorrotix.sales.data.location

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Defaults describe a state with no permission, no provider and no fix. The fix fields stay null
 * and source stays "-" until a location exists. Because error lives in the class body, equals,
 * hashCode and copy ignore it.
 */
data class GpsStatus(
    val hasPermission: Boolean = false,
    val isGpsEnabled: Boolean = false,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val accuracy: Float = 0f,
    val batteryLevel: Int = 100,
    val isCharging: Boolean = false,
    val lastUpdated: Long = 0L,
    val locationText: String = "",
    val isFakeGpsDetected: Boolean = false,
    val fakeGpsWarningMessage: String? = null,
    val updateIntervalMinutes: Int = 15,
    val speed: Float? = null,
    val altitude: Double? = null,
    val bearing: Float? = null,
    val source: String = "-"
) {
    /** Written by the Settings screen's location request; snapshot state, so the screen shows it at once. */
    var error: String? by mutableStateOf(null)
}
