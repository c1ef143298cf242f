/*
 * Hands a chosen customer to the view model, then hides the picker through its shared visibility
 * state.
 */
package com.dorrotix.sales.ui.activity

import androidx.compose.runtime.MutableState

import com.dorrotix.sales.data.model.Customer

// Picks the customer and closes the picker.
internal fun onCustomerSelected(
    viewModel: ActivityViewModel,
    customer: Customer,
    showCustomerPicker: MutableState<Boolean>,
) {
    viewModel.selectCustomer(customer)
    // Runs only after selectCustomer returns, so a throwing call leaves the picker open.
    showCustomerPicker.value = false
}
