/*
 * Dismiss callback that only clears the shared flag, hiding the GPS settings dialog.
 */
package com.dorrotix.sales.ui.home

import androidx.compose.runtime.MutableState

internal class GpsSettingsDismissAction(
    private val showGpsSettingsDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showGpsSettingsDialog.value = false
    }
}
