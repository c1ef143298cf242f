package com.dorrotix.sales.ui.customers

import androidx.compose.runtime.MutableState

internal class PaymentTermFieldChange(
    private val paymentTermState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Stores raw text as typed. The save trims it.
        paymentTermState.value = it
    }
}
