/*
 * Reads the form's shared text states, validates the required fields, converts the numeric ones
 * and hands a single new Customer to the onSave callback. Nothing is returned, and a save that
 * fails validation is silently skipped.
 */
package com.dorrotix.sales.ui.customers

import androidx.compose.runtime.MutableState

import com.dorrotix.sales.data.model.Customer

internal class SaveCustomerAction(
    private val onSave: (Customer) -> Unit,
    private val nameState: MutableState<String>,
    private val phoneState: MutableState<String>,
    private val segmentState: MutableState<String>,
    private val cityState: MutableState<String>,
    private val latitudeState: MutableState<String>,
    private val longitudeState: MutableState<String>,
    private val targetKgState: MutableState<String>,
    private val contactPersonState: MutableState<String>,
    private val addressState: MutableState<String>,
    private val paymentTermState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Whitespace-only text counts as blank, so any of these four fields left empty aborts the
        // save without calling onSave.
        if (
            nameState.value.isBlank() ||
            phoneState.value.isBlank() ||
            segmentState.value.isBlank() ||
            cityState.value.isBlank()
        ) return

        // Unparsable coordinates become null instead of blocking the save, so "-6,2" with a comma
        // gives null.
        val latVal = latitudeState.value.trim().toDoubleOrNull()
        val lngVal = longitudeState.value.trim().toDoubleOrNull()
        // A missing or non-integer target falls back to 0, so "12.5" gives 0.
        val targetVal = targetKgState.value.trim().toIntOrNull() ?: 0

        // Arguments are positional and must match Customer's constructor order. The target value
        // fills two slots, a blank contact person becomes "PIC", and the status is always "Aktif".
        onSave(
            Customer(
                0,
                "",
                nameState.value.trim(),
                segmentState.value.trim(),
                contactPersonState.value.trim().ifBlank { "PIC" },
                phoneState.value.trim(),
                "",
                addressState.value.trim(),
                cityState.value.trim(),
                "",
                targetVal,
                targetVal,
                paymentTermState.value.trim(),
                "Aktif",
                latitude = latVal,
                longitude = lngVal
            )
        )
    }
}
