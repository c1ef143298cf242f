/*
 * Holds a view model and a version code, and calls viewModel.checkForUpdates with that stored
 * currentVersionCode each time it is invoked.
 */
package com.dorrotix.sales.ui.settings

internal class CheckUpdateAction(
    private val viewModel: SettingsViewModel,
    private val currentVersionCode: Int
) : () -> Unit {

    override fun invoke() {
        viewModel.checkForUpdates(currentVersionCode)
    }
}
