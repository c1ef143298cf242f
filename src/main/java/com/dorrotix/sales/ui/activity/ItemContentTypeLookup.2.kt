package com.dorrotix.sales.ui.activity

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must be within items. The content type may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
