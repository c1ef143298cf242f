/*
 * Looks up items[index] and returns contentType applied to it.
 */
package com.dorrotix.sales.ui.todo

class ReceivablesItemsContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
