/*
 * Navigates the held NavHostController to the leaderboard route each time it is invoked.
 */
package com.dorrotix.sales.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToLeaderboard(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Leaderboard.route)
    }
}
