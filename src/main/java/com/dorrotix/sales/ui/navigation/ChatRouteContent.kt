/*
 * Supplies the composable content for the chat destination. When the navigation host invokes it,
 * it obtains a ChatViewModel through a factory built from the repository, then renders ChatScreen
 * with back and settings callbacks. Both callbacks are bound to the same NavHostController held by
 * this instance.
 */
package com.dorrotix.sales.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.chat.ChatScreen
import com.dorrotix.sales.ui.chat.ChatViewModel

internal class ChatRouteContent(
    private val repository: SalesRepository,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // viewModel() runs the factory only when the current ViewModelStoreOwner holds no
        // ChatViewModel yet. Later recompositions get the same stored instance back.
        val viewModel: ChatViewModel = viewModel(
            factory = viewModelFactory {
                initializer(ChatViewModelInitializer(repository))
            },
        )
        // The callback objects are created anew on each composition but wrap the same
        // navController.
        ChatScreen(
            viewModel = viewModel,
            onBack = ChatBackAction(navController),
            onOpenSettings = ChatSettingsAction(navController),
        )
    }
}
