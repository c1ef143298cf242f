package com.dorrotix.sales.ui.components

// Default content type for list items: none.
internal object NoContentType : Function1<Any?, Void?> {
    /**
     * Returns null for any item, so all items share one content type.
     */
    override fun invoke(item: Any?): Void? = null
}
