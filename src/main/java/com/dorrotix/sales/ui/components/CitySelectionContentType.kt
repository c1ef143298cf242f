/*
 * Turns a list index into a content type by passing items[index] to contentType.
 */
package com.dorrotix.sales.ui.components

internal class CitySelectionContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
