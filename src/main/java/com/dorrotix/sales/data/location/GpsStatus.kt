package com.dorrotix.sales.data.location

/**
 * Defaults mean no permission and no fix: coordinates are null and accuracy is 0.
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
    val updateIntervalMinutes: Int = 15
)
