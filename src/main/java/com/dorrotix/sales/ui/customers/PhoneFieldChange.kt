/*
 * Writes each edited phone text, untrimmed, into the phone state the save action checks.
 */
package com.dorrotix.sales.ui.customers

import androidx.compose.runtime.MutableState

internal class PhoneFieldChange(
    private val phoneState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        phoneState.value = it
    }
}
