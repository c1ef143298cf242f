/*
 * Stores raw latitude text; the save action parses it and keeps null when unparsable.
 */
package com.dorrotix.sales.ui.customers

import androidx.compose.runtime.MutableState

internal class LatitudeFieldChange(
    private val latitudeState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        latitudeState.value = it
    }
}
