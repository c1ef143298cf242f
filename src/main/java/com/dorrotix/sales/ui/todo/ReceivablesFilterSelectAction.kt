/*
 * Click action that reports its fixed filter label to the selection callback.
 */
package com.dorrotix.sales.ui.todo

internal class ReceivablesFilterSelectAction(
    private val onFilterSelected: (String) -> Unit,
    private val opt: String,
) : () -> Unit {
    override fun invoke() {
        onFilterSelected(opt)
    }
}
