/*
 * Writes each edited address text, unchanged and untrimmed, into the shared address state.
 */
package com.dorrotix.sales.ui.customers

import androidx.compose.runtime.MutableState

internal class AddressFieldChange(
    private val addressState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        addressState.value = it
    }
}
