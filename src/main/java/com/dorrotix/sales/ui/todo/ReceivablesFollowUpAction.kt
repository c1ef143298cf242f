/*
 * Zero-argument action that, when invoked, passes its fixed invoice to the follow-up callback.
 */
package com.dorrotix.sales.ui.todo

import com.dorrotix.sales.data.model.InvoiceReceivableItem

internal class ReceivablesFollowUpAction(
    private val onFollowUp: (InvoiceReceivableItem) -> Unit,
    private val invoice: InvoiceReceivableItem,
) : () -> Unit {
    override fun invoke() {
        onFollowUp(invoice)
    }
}
