/*
 * Carries one chat message between JSON and Kotlin, with @SerializedName binding each property to
 * its snake_case key.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Gson builds through the no-argument constructor and keys absent
 * from the JSON keep these values; only createdAt may be null.
 */
data class ChatMessage(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("sender_id")
    val senderId: Int = 0,
    @SerializedName("sender_name")
    val senderName: String = "",
    @SerializedName("sender_role")
    val senderRole: String = "sales",
    @SerializedName("receiver_id")
    val receiverId: Int = 0,
    @SerializedName("receiver_name")
    val receiverName: String = "",
    @SerializedName("message")
    val message: String = "",
    @SerializedName("message_type")
    val messageType: String = "chat",
    @SerializedName("priority")
    val priority: String = "normal",
    @SerializedName("is_read")
    val isRead: Boolean = false,
    @SerializedName("created_at")
    val createdAt: String? = null
)
