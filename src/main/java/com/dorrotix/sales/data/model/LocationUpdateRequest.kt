/*
 * Carries a salesperson's position report as a JSON body with snake_case keys.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * salesId and the coordinates are required; an omitted locationName or batteryLevel becomes empty
 * or 90.
 */
data class LocationUpdateRequest(
    @SerializedName("sales_id") val salesId: Int,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("location_name") val locationName: String = "",
    @SerializedName("battery_level") val batteryLevel: Int = 90
)
