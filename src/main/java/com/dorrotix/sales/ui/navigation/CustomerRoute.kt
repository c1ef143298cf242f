/*
 * Composable for the customer list destination. It gets a CustomerViewModel and a
 * ProductCatalogViewModel, both built on the same repository, and passes them to
 * CustomerListScreen. It also passes a callback that opens a new activity through the navigation
 * controller. Both view models come from viewModel(), so each lives in the current
 * ViewModelStoreOwner, and a factory runs only when that owner has no instance of its class yet.
 */
package com.dorrotix.sales.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.catalog.ProductCatalogViewModel
import com.dorrotix.sales.ui.customers.CustomerListScreen
import com.dorrotix.sales.ui.customers.CustomerViewModel

/** customer_list 路由 composable。注入 CustomerViewModel + ProductCatalogViewModel。 */
class CustomerRoute(
    private val repository: SalesRepository,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The factory is rebuilt on every recomposition, but it is used only when no
        // CustomerViewModel is stored yet.
        val customerViewModel: CustomerViewModel = viewModel(
            factory = InitializerViewModelFactoryBuilder().apply {
                addInitializer(CustomerViewModel::class) {
                    CustomerViewModel(repository)
                }
            }.build()
        )
        // A second, separate factory for the catalog model keeps the two initializers independent.
        val catalogViewModel: ProductCatalogViewModel = viewModel(
            factory = InitializerViewModelFactoryBuilder().apply {
                addInitializer(ProductCatalogViewModel::class) {
                    ProductCatalogViewModel(repository)
                }
            }.build()
        )
        // The callback gets a customer id and name and forwards them to the new_activity route.
        CustomerListScreen(
            viewModel = customerViewModel,
            viewModelCatalog = catalogViewModel,
            onNewActivity = CustomerNewActivityAction(navController),
        )
    }
}
