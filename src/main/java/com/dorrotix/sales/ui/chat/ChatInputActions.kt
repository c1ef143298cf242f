/*
 * Stores each edit in a shared text state and sends it via the view model.
 */
package com.dorrotix.sales.ui.chat

import androidx.compose.runtime.MutableState

internal fun onInputChange(inputText: MutableState<String>): (String) -> Unit = { inputText.value = it }

internal fun sendInput(
    viewModel: ChatViewModel,
    inputText: MutableState<String>,
) {
    if (inputText.value.isNotBlank()) {
        // Copied before clearing so the sent text survives the reset.
        val toSend = inputText.value
        inputText.value = ""
        viewModel.sendMessage(toSend)
    }
}
