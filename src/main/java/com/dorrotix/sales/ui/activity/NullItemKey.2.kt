package com.dorrotix.sales.ui.activity

/**
 * Ignores its argument and always returns null.
 */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
