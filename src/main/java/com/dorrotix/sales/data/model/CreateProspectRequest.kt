/*
 * Request body for creating a prospect, which Gson serializes with each property written under the
 * snake_case key in its SerializedName annotation.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only the first four values must be given; the rest fall back to the defaults below, such as
 * status Cold and rating 3.
 */
data class CreateProspectRequest(
    @SerializedName("nama_toko")      val namaToko: String,
    @SerializedName("nama_pic")       val namaPic: String,
    @SerializedName("no_wa")          val noWa: String,
    @SerializedName("area")           val area: String,
    @SerializedName("kategori")       val kategori: String = "Restoran",
    @SerializedName("status")         val status: String = "Cold",
    @SerializedName("channel")        val channel: String = "Direct Visit",
    @SerializedName("rating")         val rating: Int = 3,
    @SerializedName("link_map")       val linkMap: String = "",
    @SerializedName("sales_owner_id") val salesOwnerId: Int? = null,
    @SerializedName("notes")          val notes: String = ""
)
