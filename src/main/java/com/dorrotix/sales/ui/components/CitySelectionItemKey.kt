/*
 * Maps a list index to a key by passing items[index] to key.
 */
package com.dorrotix.sales.ui.components

internal class CitySelectionItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
