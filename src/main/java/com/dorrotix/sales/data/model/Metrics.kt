/*
 * Holds aggregate figures across activities, salespeople and customers, deserialized by Gson from
 * snake_case keys.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Gson builds this through the no-argument constructor and any
 * missing key reads as zero. Counts are Int, while order value, meat weight in kilograms and
 * achievement rate are Double. overallAchievementRate is used as sent and is not derived from
 * overallTarget.
 */
data class Metrics(
    @SerializedName("total_activities") val totalActivities: Int = 0,
    @SerializedName("total_salesmen") val totalSalesmen: Int = 0,
    @SerializedName("total_customers") val totalCustomers: Int = 0,
    @SerializedName("follow_up_count") val followUpCount: Int = 0,
    @SerializedName("visit_count") val visitCount: Int = 0,
    @SerializedName("order_count") val orderCount: Int = 0,
    @SerializedName("prospek_count") val prospekCount: Int = 0,
    @SerializedName("total_order_value") val totalOrderValue: Double = 0.0,
    @SerializedName("total_meat_weight_kg") val totalMeatWeightKg: Double = 0.0,
    @SerializedName("overall_target") val overallTarget: Int = 0,
    @SerializedName("overall_achievement_rate") val overallAchievementRate: Double = 0.0,
    @SerializedName("today_activities") val todayActivities: Int = 0
)
