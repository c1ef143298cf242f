/*
 * Click handler that passes its stored date string to the callback.
 */
package com.dorrotix.sales.ui.todo

internal class TodoListDateSelectAction(
    private val onSelectDateString: (String) -> Unit,
    private val dateStr: String
) : () -> Unit {
    override fun invoke() {
        onSelectDateString(dateStr)
    }
}
