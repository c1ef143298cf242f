/*
 * A view model initializer that builds a ChatViewModel from the repository it holds.
 */
package com.dorrotix.sales.ui.navigation

import androidx.lifecycle.viewmodel.CreationExtras

import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.chat.ChatViewModel

class ChatViewModelInitializer(private val repository: SalesRepository) : (CreationExtras) -> ChatViewModel {
    /**
     * Ignores the creation extras, so each call builds a new instance.
     */
    override fun invoke(creationExtras: CreationExtras): ChatViewModel = ChatViewModel(repository)
}
