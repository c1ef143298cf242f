package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

// ── 客户拜访/活动记录 ──────────────────────────────
data class ActivityItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("sales_id") val salesId: Int,
    @SerializedName("customer_id") val customerId: Int? = null,
    @SerializedName("customer_code") val customerCode: String? = null,
    @SerializedName("salesman_name") val salesmanName: String? = null,
    @SerializedName("client_name") val clientName: String,
    @SerializedName("activity_type") val activityType: String,
    @SerializedName("location") val location: String = "",
    @SerializedName("result") val result: String = "",
    @SerializedName("order_value") val orderValue: Double = 0.0,
    @SerializedName("meat_weight_kg") val meatWeightKg: Double = 0.0,
    @SerializedName("photo_url") val photoUrl: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    val isPendingSync: Boolean = false
)
