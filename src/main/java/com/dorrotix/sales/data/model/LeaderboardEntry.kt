/*
 * Holds one salesperson's leaderboard row, with rank, activity counts and points, read from
 * snake_case JSON keys through Gson annotations.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps the
 * defaults for absent keys. A row without target_points gets 1000. achievementPercentage is used
 * as sent and is not recomputed from totalPoints and targetPoints.
 */
data class LeaderboardEntry(
    @SerializedName("rank") val rank: Int = 0,
    @SerializedName("sales_id") val salesId: Int = 0,
    @SerializedName("sales_name") val salesName: String = "",
    @SerializedName("avatar") val avatar: String = "",
    @SerializedName("region") val region: String = "",
    @SerializedName("division") val division: String = "",
    @SerializedName("visit_count") val visitCount: Int = 0,
    @SerializedName("prospect_count") val prospectCount: Int = 0,
    @SerializedName("order_count") val orderCount: Int = 0,
    @SerializedName("closing_count") val closingCount: Int = 0,
    @SerializedName("total_points") val totalPoints: Int = 0,
    @SerializedName("target_points") val targetPoints: Int = 1000,
    @SerializedName("achievement_percentage") val achievementPercentage: Double = 0.0
)
