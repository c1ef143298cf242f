/*
 * Customer record read from the API by Gson, with each property bound to the JSON key named in its
 * annotation, plus a derived target weight.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and keys missing from the
 * JSON keep these defaults. targetKg has only a getter and no backing field, so Gson does not
 * serialize it. It uses targetQuantityKg when above 0 and monthlyCapacityKg otherwise: a target of
 * 0 with a capacity of 500 gives 500, and a target of 200 gives 200.
 */
data class Customer(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("code")
    val code: String = "",

    @SerializedName("name")
    val name: String = "",

    @SerializedName("segment")
    val segment: String = "HORECA",

    @SerializedName("contact_person")
    val contactPerson: String = "",

    @SerializedName("phone")
    val phone: String = "",

    @SerializedName("email")
    val email: String = "",

    @SerializedName("address")
    val address: String = "",

    @SerializedName("city")
    val city: String = "",

    @SerializedName("preferred_cuts")
    val preferredCuts: String = "",

    @SerializedName("monthly_capacity_kg")
    val monthlyCapacityKg: Int = 0,

    @SerializedName("target_quantity_kg")
    val targetQuantityKg: Int = 0,

    @SerializedName("payment_term")
    val paymentTerm: String = "",

    @SerializedName("status")
    val status: String = "Aktif",

    @SerializedName("assigned_sales_id")
    val assignedSalesId: Int? = null,

    @SerializedName("assigned_sales_name")
    val assignedSalesName: String? = null,

    @SerializedName("latitude")
    val latitude: Double? = null,

    @SerializedName("longitude")
    val longitude: Double? = null
) {
    /** Target kg — prioritas target_quantity_kg, fallback ke monthly_capacity_kg */
    val targetKg: Int get() = if (targetQuantityKg > 0) targetQuantityKg else monthlyCapacityKg
}
