package com.dorrotix.sales.ui.todo

/**
 * Binds one date string so the click handler passes it unchanged.
 */
internal class TodoListDateSelectAction(
    private val onSelectDateString: Function1<String, Unit>,
    private val dateStr: String
) : Function0<Unit> {
    override fun invoke() {
        onSelectDateString(dateStr)
    }
}
