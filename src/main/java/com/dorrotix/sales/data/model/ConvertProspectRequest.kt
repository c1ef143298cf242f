/*
 * Request fields Gson writes under the @SerializedName snake_case keys.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * Address and city default to empty strings, not null, so Gson still emits them.
 */
data class ConvertProspectRequest(
    @SerializedName("payment_term") val paymentTerm: String = "TOP 14 Hari",
    @SerializedName("monthly_capacity_kg") val monthlyCapacityKg: Int = 200,
    @SerializedName("preferred_cuts") val preferredCuts: String = "Ribeye, Shortplate",
    @SerializedName("address") val address: String = "",
    @SerializedName("city") val city: String = ""
)
