package com.dorrotix.sales.ui.home

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class GpsSettingsDismissActionCompose(
    private val showGpsSettingsDialogDelegate: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only closes the dialog; location settings are never opened here.
     */
    override fun invoke() {
        showGpsSettingsDialogDelegate.value = false
    }
}
