/*
 * Dismiss callback that only clears the shared flag, hiding the fake GPS warning dialog.
 */
package com.dorrotix.sales.ui.home

import androidx.compose.runtime.MutableState

internal class FakeGpsWarningDismissAction(
    private val showFakeGpsWarningDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showFakeGpsWarningDialog.value = false
    }
}
