/*
 * Composable destination for the product catalog screen. It gets a ProductCatalogViewModel built
 * over the shared repository and hands it to ProductCatalogScreen. The screen's back action pops
 * the navigation back stack.
 */
package com.dorrotix.sales.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.catalog.ProductCatalogScreen
import com.dorrotix.sales.ui.catalog.ProductCatalogViewModel

class ProductCatalogDestination(private val repository: SalesRepository, private val navController: NavHostController) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The factory runs only when the current ViewModelStoreOwner holds no
        // ProductCatalogViewModel, so repeated recompositions keep one instance and its state.
        val catalogVm: ProductCatalogViewModel = viewModel(factory = viewModelFactory { addInitializer(ProductCatalogViewModel::class) { ProductCatalogViewModel(repository) } })
        // The back lambda pops one entry from the back stack the destination was built with.
        ProductCatalogScreen(viewModel = catalogVm, onBack = { navController.popBackStack() })
    }
}
