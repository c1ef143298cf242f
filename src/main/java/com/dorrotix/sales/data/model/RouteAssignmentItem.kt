/*
 * Holds one route assignment record, pairing a salesman with an outlet visit plan, as Gson reads
 * it from JSON. Each @SerializedName maps a snake_case key such as "planned_date" to its camelCase
 * property, so renaming a property leaves parsing unchanged.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor and a missing
 * key keeps its default: status "pending", priority "medium", route type "visit", time "09:00
 * WIB". Only customerId, latitude and longitude are nullable, so their absence stays
 * distinguishable from 0.
 */
data class RouteAssignmentItem(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("sales_id")
    val salesId: Int = 0,
    @SerializedName("salesman_name")
    val salesmanName: String = "",
    @SerializedName("salesman_avatar")
    val salesmanAvatar: String = "",
    @SerializedName("salesman_region")
    val salesmanRegion: String = "",
    @SerializedName("customer_id")
    val customerId: Int? = null,
    @SerializedName("customer_code")
    val customerCode: String = "",
    @SerializedName("outlet_name")
    val outletName: String = "",
    @SerializedName("address")
    val address: String = "",
    @SerializedName("city")
    val city: String = "",
    @SerializedName("contact_person")
    val contactPerson: String = "",
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("route_type")
    val routeType: String = "visit",
    @SerializedName("planned_date")
    val plannedDate: String = "",
    @SerializedName("planned_time")
    val plannedTime: String = "09:00 WIB",
    @SerializedName("priority")
    val priority: String = "medium",
    @SerializedName("target_purpose")
    val targetPurpose: String = "",
    @SerializedName("status")
    val status: String = "pending",
    @SerializedName("notes")
    val notes: String = "",
    @SerializedName("latitude")
    val latitude: Double? = null,
    @SerializedName("longitude")
    val longitude: Double? = null,
    @SerializedName("created_at")
    val createdAt: String = "",
    @SerializedName("updated_at")
    val updatedAt: String = ""
)
