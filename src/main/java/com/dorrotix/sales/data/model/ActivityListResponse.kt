/*
 * Wraps a Gson-parsed list of activity records with a total count.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * Missing JSON keys leave an empty list and a zero total.
 */
data class ActivityListResponse(
    @SerializedName("data") val data: List<ActivityItem> = emptyList(),
    @SerializedName("total") val total: Int = 0
)
