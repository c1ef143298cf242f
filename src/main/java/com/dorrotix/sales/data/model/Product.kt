/*
 * Holds one product record as an immutable value that Gson fills from JSON, binding each property
 * to the key named in its SerializedName annotation.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * Since every parameter has a default, Kotlin adds a no-argument constructor, so keys missing from
 * the JSON keep values such as unit "kg" and minOrder 1.
 */
data class Product(
    @SerializedName("id")           val id: Int = 0,
    @SerializedName("code")         val code: String = "",
    @SerializedName("name")         val name: String = "",
    @SerializedName("category")     val category: String = "",
    @SerializedName("price")        val price: Double = 0.0,
    @SerializedName("unit")         val unit: String = "kg",
    @SerializedName("stock")        val stock: Int = 0,
    @SerializedName("min_order")    val minOrder: Int = 1,
    @SerializedName("description")  val description: String = "",
    @SerializedName("is_active")    val isActive: Boolean = true,
)
