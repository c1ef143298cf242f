package com.dorrotix.sales.ui.home

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class FakeGpsWarningDismissActionCompose(
    private val showFakeGpsWarningDialogDelegate: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Closes the warning only; nothing is opened and updates continue.
     */
    override fun invoke() {
        showFakeGpsWarningDialogDelegate.value = false
    }
}
