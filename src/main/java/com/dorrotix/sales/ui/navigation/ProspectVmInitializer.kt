/*
 * Builds a ProspectViewModel from a fixed repository, in the (CreationExtras) -> ViewModel shape
 * initializers use.
 */
package com.dorrotix.sales.ui.navigation

import androidx.lifecycle.viewmodel.CreationExtras
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.prospect.ProspectViewModel

class ProspectVmInitializer(
    private val repository: SalesRepository,
) : (CreationExtras) -> ProspectViewModel {
    /**
     * The extras go unread, and each call creates a new ProspectViewModel.
     */
    override fun invoke(extras: CreationExtras): ProspectViewModel =
        ProspectViewModel(repository)
}
