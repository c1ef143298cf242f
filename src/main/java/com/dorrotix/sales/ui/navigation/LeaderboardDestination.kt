/*
 * Composable destination for the leaderboard screen. It gets a LeaderboardViewModel backed by the
 * shared repository and renders LeaderboardScreen with it. The screen's back action pops the
 * navigation back stack.
 */
package com.dorrotix.sales.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.leaderboard.LeaderboardScreen
import com.dorrotix.sales.ui.leaderboard.LeaderboardViewModel

class LeaderboardDestination(private val repository: SalesRepository, private val navController: NavHostController) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // viewModel() calls this factory only when the current ViewModelStoreOwner has no
        // LeaderboardViewModel yet, so recomposition reuses the same instance rather than building
        // a new one.
        val leadVm: LeaderboardViewModel = viewModel(factory = viewModelFactory { addInitializer(LeaderboardViewModel::class) { LeaderboardViewModel(repository) } })
        LeaderboardScreen(viewModel = leadVm, onBack = { navController.popBackStack() })
    }
}
