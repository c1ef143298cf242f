/*
 * Holds one activity record for Gson, mapping each property to its snake_case JSON key.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * Callers must supply salesId, clientName and activityType; a null customerId or photoUrl is left
 * out of default Gson output.
 */
data class CreateActivityRequest(
    @SerializedName("sales_id") val salesId: Int,
    @SerializedName("customer_id") val customerId: Int? = null,
    @SerializedName("client_name") val clientName: String,
    @SerializedName("activity_type") val activityType: String,
    @SerializedName("location") val location: String = "",
    @SerializedName("result") val result: String = "",
    @SerializedName("order_value") val orderValue: Double = 0.0,
    @SerializedName("meat_weight_kg") val meatWeightKg: Double = 0.0,
    @SerializedName("photo_url") val photoUrl: String? = null
)
