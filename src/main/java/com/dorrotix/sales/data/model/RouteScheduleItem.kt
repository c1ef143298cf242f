/*
 * Holds one stop in a route schedule as an immutable value: customer and outlet identity, planned
 * date and time, purpose, status, priority and map coordinates.
 */
package com.dorrotix.sales.data.model

/**
 * Only id, orderIndex, customerId and outletName must be supplied; an item built without
 * coordinates reports latitude and longitude as 0.0.
 */
data class RouteScheduleItem(
    val id: Int,
    val orderIndex: Int,
    val customerId: Int,
    val customerCode: String = "",
    val outletName: String,
    val segment: String = "HORECA",
    val address: String = "",
    val city: String = "",
    val contactPerson: String = "",
    val phone: String = "",
    val plannedDate: String = "",
    val plannedTime: String = "09:30 WIB",
    val targetPurpose: String = "Audit Chiller & Cek Stok Shortplate",
    val status: String = "Belum Dikunjungi",
    val routeType: String = "visit",
    val priority: String = "medium",
    val notes: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
)
