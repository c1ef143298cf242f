/*
 * Models the login reply: status, message, token and an optional salesman.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * salesman is null when the key is absent.
 */
data class LoginResponse(
    @SerializedName("status") val status: String = "",
    @SerializedName("message") val message: String = "",
    @SerializedName("token") val token: String = "",
    @SerializedName("salesman") val salesman: Salesman? = null
)
