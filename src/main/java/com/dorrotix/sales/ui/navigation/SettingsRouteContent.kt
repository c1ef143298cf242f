/*
 * Supplies the composable content for the settings destination. It obtains a SettingsViewModel
 * through a factory backed by SettingsViewModelInitializer and the repository, then renders
 * SettingsScreen. Logout and back callbacks wrap the shared NavHostController.
 */
package com.dorrotix.sales.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.settings.SettingsScreen
import com.dorrotix.sales.ui.settings.SettingsViewModel

internal class SettingsRouteContent(
    private val repository: SalesRepository,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // The factory is consulted only when the current ViewModelStoreOwner has no
        // SettingsViewModel stored. Recompositions reuse the existing instance.
        val viewModel: SettingsViewModel = viewModel(
            factory = viewModelFactory {
                initializer(SettingsViewModelInitializer(repository))
            },
        )
        // Logout navigates to login with PopUpToRootOptions applied, while back simply pops the
        // current entry.
        SettingsScreen(
            viewModel = viewModel,
            onLogout = NavigateToLogin(navController),
            onNavigateBack = PopBackStack(navController),
        )
    }
}
