/*
 * Carries the body of a send-message call, which Gson writes with snake_case keys for the sender,
 * receiver and message fields.
 */
package com.dorrotix.sales.data.model

import com.google.gson.annotations.SerializedName

/**
 * Sender, receiver and message text must be given; role, type and priority default to sales, chat
 * and normal.
 */
data class SendMessageRequest(
    @SerializedName("sender_id")
    val senderId: Int,
    @SerializedName("sender_name")
    val senderName: String,
    @SerializedName("sender_role")
    val senderRole: String = "sales",
    @SerializedName("receiver_id")
    val receiverId: Int,
    @SerializedName("receiver_name")
    val receiverName: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("message_type")
    val messageType: String = "chat",
    @SerializedName("priority")
    val priority: String = "normal"
)
