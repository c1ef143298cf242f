/*
 * Holds one prospect record as an immutable value that Gson maps from JSON, where each property is
 * tied to the snake_case key in its SerializedName annotation, so renaming a property leaves the
 * wire format unchanged.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON keep values such as status "Cold"
 * and rating 3; salesOwnerId, convertedCustomerId and createdAt are the only nullable properties,
 * and they default to null.
 */
data class Prospect(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("code") val code: String = "",
    @SerializedName("nama_toko") val namaToko: String = "",
    @SerializedName("nama_pic") val namaPic: String = "",
    @SerializedName("no_wa") val noWa: String = "",
    @SerializedName("area") val area: String = "",
    @SerializedName("kategori") val kategori: String = "",
    @SerializedName("status") val status: String = "Cold",
    @SerializedName("channel") val channel: String = "",
    @SerializedName("rating") val rating: Int = 3,
    @SerializedName("link_map") val linkMap: String = "",
    @SerializedName("sales_owner_id") val salesOwnerId: Int? = null,
    @SerializedName("sales_owner_name") val salesOwnerName: String = "",
    @SerializedName("notes") val notes: String = "",
    @SerializedName("converted_customer_id") val convertedCustomerId: Int? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
