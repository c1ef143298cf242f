package com.dorrotix.sales.ui.customers

import androidx.compose.runtime.MutableState

internal class TargetKgFieldChange(
    private val targetKgState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Stores raw text as typed. The save trims it.
        targetKgState.value = it
    }
}
