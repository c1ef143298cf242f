/*
 * Keeps the chat screen's state in one StateFlow and syncs it with the repository's messages for
 * contact id 1. On construction it follows the current salesman flow and starts a loop that
 * fetches once right away and then every three seconds. Manual loads, sends and read-marks each
 * copy and replace the same state, so the list, warning count, loading, sending and error fields
 * change together. stopPolling, also run from onCleared, ends the loop.
 */
package com.dorrotix.sales.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorrotix.sales.data.repository.SalesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// ViewModel untuk layar Chat dan Warning.

class ChatViewModel(private val repository: SalesRepository) : ViewModel() {

    // Mendapatkan data sales yang sedang login.
    private val initialSales = repository.currentSalesman.value
    
    /**
     * Seeded from the salesman value present at construction. When that is null it falls back to
     * id 2 and the fixed name until the collector below delivers a salesman.
     */
    private val _uiState = MutableStateFlow(
        ChatUiState(
            currentSalesId = initialSales?.id ?: 2,
            currentSalesName = initialSales?.name ?: "Rudi Santoso"
        )
    )
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    private var pollJob: Job? = null

    init {
        // Observe current salesman session state so we always display who is logged in
        viewModelScope.launch {
            // Null emissions are skipped, so the last known id and name stay in place.
            repository.currentSalesman.collect { salesman ->
                if (salesman != null) {
                    _uiState.value = _uiState.value.copy(
                        currentSalesId = salesman.id,
                        currentSalesName = salesman.name
                    )
                }
            }
        }
        startPolling()
    }

    fun startPolling() {
        // Cancelling any earlier loop first keeps at most one polling job running when
        // startPolling is called again.
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            var isFirst = true
            while (isActive) {
                // Only the first pass shows loading and errors. Later passes never set isLoading
                // to true, and their failures are dropped.
                // The fetch runs inside this loop's job and is awaited: a slow fetch never overlaps
                // the next one, and stopping the loop cancels it.
                loadMessagesInternal(isSilent = !isFirst, scope = this).join() // sekali pertama, lalu silent polling
                isFirst = false
                kotlinx.coroutines.delay(3000) // Poll setiap 3 detik
            }
        }
    }

    fun stopPolling() {
        pollJob?.cancel()
        pollJob = null
    }

    fun loadMessages() {
        loadMessagesInternal(isSilent = false)
    }

    /**
     * Returns the launched Job so the poll loop can join it. The default viewModelScope lets
     * loadMessages run outside the poll job, so stopPolling does not cancel it.
     */
    private fun loadMessagesInternal(isSilent: Boolean, scope: CoroutineScope = viewModelScope) =
        scope.launch {
            if (!isSilent) {
                _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            }
            val result = repository.getMessages(otherId = 1) // Admin ID = 1
            result.onSuccess { list ->
                val currentId = _uiState.value.currentSalesId
                // Unread warnings count when addressed to the current sales id or to receiver 0.
                // For example, with current id 2, unread warnings to 2, 0 and 5 give a count of 2.
                val warnCount = list.count { 
                    it.messageType == "warning" && !it.isRead && (it.receiverId == currentId || it.receiverId == 0)
                }
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    messages = list,
                    warningCount = warnCount,
                    errorMessage = null
                )
            }.onFailure { error ->
                if (!isSilent) {
                    // Only non-silent loads reach this. Silent failures leave the previous
                    // messages and error as they were.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = error.message
                    )
                }
            }
        }

    fun sendMessage(text: String) {
        // Blank text is rejected before any state change. Otherwise the trimmed text is sent.
        if (text.isBlank()) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSending = true, errorMessage = null)
            val result = repository.sendMessage(
                receiverId = 1, // Admin ID = 1
                receiverName = "Admin Pusat",
                message = text.trim(),
                messageType = "chat",
                priority = "normal"
            )
            result.onSuccess { newMsg ->
                val combined = _uiState.value.messages.filter { it.id != newMsg.id } + newMsg
                _uiState.value = _uiState.value.copy(
                    isSending = false,
                    messages = combined,
                    errorMessage = null
                )
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(
                    isSending = false,
                    errorMessage = error.message ?: "Gagal mengirim pesan"
                )
            }
        }
    }

    fun markWarningRead(messageId: Int) {
        viewModelScope.launch {
            // The local list and count are changed only after this suspend call returns.
            repository.markMessageRead(messageId)
            // Update local state
            val updatedMessages = _uiState.value.messages.map {
                if (it.id == messageId) it.copy(isRead = true) else it
            }
            val currentId = _uiState.value.currentSalesId
            // Same rule as the fetch count, recomputed here so the count falls as soon as a
            // warning is marked read, without waiting for the next poll.
            val warnCount = updatedMessages.count {
                it.messageType == "warning" && !it.isRead && (it.receiverId == currentId || it.receiverId == 0)
            }
            _uiState.value = _uiState.value.copy(
                messages = updatedMessages,
                warningCount = warnCount
            )
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    override fun onCleared() {
        super.onCleared()
        stopPolling()
    }
}
