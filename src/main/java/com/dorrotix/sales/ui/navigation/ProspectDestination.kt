/*
 * Composable destination for the prospect screen. It gets a ProspectViewModel through a
 * ProspectVmInitializer built over the shared repository. It passes ProspectScreen its back and
 * new-activity callbacks, both created from the navController.
 */
package com.dorrotix.sales.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.prospect.ProspectScreen
import com.dorrotix.sales.ui.prospect.ProspectViewModel

class ProspectDestination(private val repository: SalesRepository, private val navController: NavHostController) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The initializer is called only when the current ViewModelStoreOwner has no
        // ProspectViewModel yet, so an existing instance is reused.
        val prospectVm: ProspectViewModel = viewModel(factory = viewModelFactory { addInitializer(ProspectViewModel::class, ProspectVmInitializer(repository)) })
        // Both callbacks are new function objects built on each composition from the same
        // navController.
        ProspectScreen(prospectViewModel = prospectVm, onBack = PopBackAction(navController), onNavigateToNewActivity = NewActivityWithClientAction(navController))
    }
}
