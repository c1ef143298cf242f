package com.dorrotix.sales.ui.activity

class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Index must be within items; otherwise the list lookup throws. The key is never null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
