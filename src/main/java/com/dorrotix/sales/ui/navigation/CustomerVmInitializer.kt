/*
 * Builds a CustomerViewModel from a fixed repository, matching the (CreationExtras) -> ViewModel
 * shape that initializers take.
 */
package com.dorrotix.sales.ui.navigation

import androidx.lifecycle.viewmodel.CreationExtras
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.customers.CustomerViewModel

/** CustomerViewModel 工厂初始化器。 */
class CustomerVmInitializer(
    private val repository: SalesRepository,
) : (CreationExtras) -> CustomerViewModel {
    /**
     * The extras are not read, and every call creates a fresh instance.
     */
    override fun invoke(extras: CreationExtras): CustomerViewModel =
        CustomerViewModel(repository)
}
