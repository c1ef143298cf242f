/*
 * Navigates the held NavHostController to the prospects route when invoked.
 */
package com.dorrotix.sales.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToProspects(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Prospects.route)
    }
}
