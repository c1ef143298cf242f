/*
 * Maps a list index to key of the item at that index.
 */
package com.dorrotix.sales.ui.activity

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
