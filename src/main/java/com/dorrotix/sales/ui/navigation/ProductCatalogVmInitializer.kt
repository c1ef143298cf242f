/*
 * Builds a ProductCatalogViewModel from a fixed repository, in the (CreationExtras) -> ViewModel
 * shape initializers use.
 */
package com.dorrotix.sales.ui.navigation

import androidx.lifecycle.viewmodel.CreationExtras
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.catalog.ProductCatalogViewModel

class ProductCatalogVmInitializer(
    private val repository: SalesRepository,
) : (CreationExtras) -> ProductCatalogViewModel {
    /**
     * The extras go unread, and each call returns a new instance on the same repository.
     */
    override fun invoke(extras: CreationExtras): ProductCatalogViewModel =
        ProductCatalogViewModel(repository)
}
