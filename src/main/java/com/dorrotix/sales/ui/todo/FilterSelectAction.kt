/*
 * Zero-argument callback that passes its stored key to onFilterSelected on each call.
 */
package com.dorrotix.sales.ui.todo

internal class FilterSelectAction(
    private val onFilterSelected: (String) -> Unit,
    private val key: String,
) : () -> Unit {
    override fun invoke() {
        onFilterSelected(key)
    }
}
