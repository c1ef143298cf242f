/*
 * Click handler that passes its fixed item string to onSelect when invoked.
 */
package com.dorrotix.sales.ui.components

internal class CitySelectionItemClick(
    private val onSelect: (String) -> Unit,
    private val item: String,
) : Function0<Unit> {
    override fun invoke() {
        onSelect(item)
    }
}
