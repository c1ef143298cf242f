package com.dorrotix.sales.ui.todo

// Default content type for every item: none.
object ReceivablesItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * Returning null puts every item in one content type, so any item's composition can be reused
     * for any other.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
