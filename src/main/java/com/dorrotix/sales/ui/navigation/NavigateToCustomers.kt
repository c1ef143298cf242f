/*
 * Navigates the held NavHostController to the customers route when invoked.
 */
package com.dorrotix.sales.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToCustomers(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Customers.route)
    }
}
