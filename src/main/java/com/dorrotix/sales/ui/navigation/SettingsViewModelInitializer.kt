/*
 * Builds each SettingsViewModel from the captured repository alone and serves as the initializer
 * for a viewModelFactory.
 */
package com.dorrotix.sales.ui.navigation

import androidx.lifecycle.viewmodel.CreationExtras
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.settings.SettingsViewModel

internal class SettingsViewModelInitializer(private val repository: SalesRepository) :
    (CreationExtras) -> SettingsViewModel {
    override fun invoke(extras: CreationExtras): SettingsViewModel = SettingsViewModel(repository)
}
