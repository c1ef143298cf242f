/*
 * Holds the customers parsed from "data" and a separate "total" count.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

data class CustomerListResponse(
    @SerializedName("data")
    val data: List<Customer> = emptyList(),

    @SerializedName("total")
    val total: Int = 0
)
