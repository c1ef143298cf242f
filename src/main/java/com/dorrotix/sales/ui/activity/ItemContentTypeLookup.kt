/*
 * Maps a list index to contentType of the item at that index; an out-of-range index throws.
 */
package com.dorrotix.sales.ui.activity

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
