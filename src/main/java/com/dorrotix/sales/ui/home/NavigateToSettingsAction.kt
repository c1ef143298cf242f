/*
 * Adapts a settings navigation callback into a function object that forwards each call.
 */
package com.dorrotix.sales.ui.home

internal class NavigateToSettingsAction(
    private val onNavigateToSettings: () -> Unit,
) : () -> Unit {
    override fun invoke() = onNavigateToSettings()
}
