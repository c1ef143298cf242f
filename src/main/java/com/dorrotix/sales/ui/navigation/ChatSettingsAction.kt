/*
 * A no-argument function object that navigates to the Settings route when invoked.
 */
package com.dorrotix.sales.ui.navigation

import androidx.navigation.NavHostController

class ChatSettingsAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Settings.route)
    }
}
