/*
 * Describes a salesperson account for Gson, with each property bound to an explicit JSON key so
 * targetActivities maps to target_activities.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only name has no default; otherwise a constructed instance gets id 0 and a target of 40
 * activities.
 */
data class Salesman(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String,
    @SerializedName("username")
    val username: String = "",
    @SerializedName("password")
    val password: String = "",
    @SerializedName("email")
    val email: String = "",
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("region")
    val region: String = "",
    @SerializedName("division")
    val division: String = "",
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("target_activities")
    val targetActivities: Int = 40,
    @SerializedName("role")
    val role: String = ""
)
