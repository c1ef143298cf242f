package com.dorrotix.sales.ui.chat

import com.dorrotix.sales.data.model.ChatMessage

/**
 * State of the chat with the admin; the salesman's id and name come from the session.
 */
data class ChatUiState(
    val currentSalesId: Int,
    val currentSalesName: String,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val messages: List<ChatMessage> = emptyList(),
    val warningCount: Int = 0,
    val isSending: Boolean = false
)
