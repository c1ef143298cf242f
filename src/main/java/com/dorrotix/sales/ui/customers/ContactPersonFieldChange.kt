/*
 * Stores each edited contact-person text as is; the save action replaces a blank one later.
 */
package com.dorrotix.sales.ui.customers

import androidx.compose.runtime.MutableState

internal class ContactPersonFieldChange(
    private val contactPersonState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        contactPersonState.value = it
    }
}
