/*
 * Uses an invoice's id as its lazy list key, so ids must be unique.
 */
package com.dorrotix.sales.ui.todo

import com.dorrotix.sales.data.model.InvoiceReceivableItem

internal object ReceivablesInvoiceIdKey : (InvoiceReceivableItem) -> Any {
    override fun invoke(it: InvoiceReceivableItem): Any {
        return it.id
    }
}
