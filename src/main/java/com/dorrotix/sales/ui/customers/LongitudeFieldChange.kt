/*
 * Stores raw longitude text; the save action parses it and keeps null when unparsable.
 */
package com.dorrotix.sales.ui.customers

import androidx.compose.runtime.MutableState

internal class LongitudeFieldChange(
    private val longitudeState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        longitudeState.value = it
    }
}
