/*
 * Closes the add dialog on a successful result and leaves it open on failure.
 */
package com.dorrotix.sales.ui.prospect

import androidx.compose.runtime.MutableState

internal class ProspectDialogSuccessHandler(
    private val showAddDialog: MutableState<Boolean>
) {
    operator fun invoke(success: Boolean) {
        if (success) {
            showAddDialog.value = false
        }
    }
}
