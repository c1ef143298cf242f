/*
 * Key function that ignores its argument and always returns null.
 */
package com.dorrotix.sales.ui.activity

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
