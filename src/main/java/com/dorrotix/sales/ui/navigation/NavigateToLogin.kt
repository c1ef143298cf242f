/*
 * Navigates to the login route and applies PopUpToRootOptions, so back-stack entries are popped
 * first.
 */
package com.dorrotix.sales.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToLogin(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Login.route, PopUpToRootOptions)
    }
}
