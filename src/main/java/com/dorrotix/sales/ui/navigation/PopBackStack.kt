/*
 * Pops the top entry off the held NavHostController's back stack when invoked.
 */
package com.dorrotix.sales.ui.navigation

import androidx.navigation.NavHostController

internal class PopBackStack(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
