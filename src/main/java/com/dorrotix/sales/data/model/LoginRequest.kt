/*
 * Holds the sign-in credentials, which Gson writes under the keys username and password.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String
)
