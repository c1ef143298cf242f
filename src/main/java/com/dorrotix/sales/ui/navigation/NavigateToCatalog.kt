/*
 * Navigates the held NavHostController to the catalog route when invoked.
 */
package com.dorrotix.sales.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToCatalog(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Catalog.route)
    }
}
