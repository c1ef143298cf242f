/*
 * Writes each edited name text, untrimmed, into the name state the save action checks.
 */
package com.dorrotix.sales.ui.customers

import androidx.compose.runtime.MutableState

internal class NameFieldChange(
    private val nameState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        nameState.value = it
    }
}
