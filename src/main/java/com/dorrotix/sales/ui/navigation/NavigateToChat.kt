/*
 * Navigates the held NavHostController to the chat route when invoked.
 */
package com.dorrotix.sales.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToChat(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Chat.route)
    }
}
