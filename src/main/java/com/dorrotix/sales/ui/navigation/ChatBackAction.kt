/*
 * A no-argument function object that pops the navigation back stack once.
 */
package com.dorrotix.sales.ui.navigation

import androidx.navigation.NavHostController

class ChatBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
