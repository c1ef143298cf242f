/*
 * Shows the invoice at a list index in InvoiceItemCard, with a follow-up callback bound to that
 * invoice; the formatter must be non-null here.
 */
package com.dorrotix.sales.ui.todo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorrotix.sales.data.model.InvoiceReceivableItem
import java.text.NumberFormat

class ReceivablesInvoiceItem(
private val items: List<InvoiceReceivableItem>,
private val rupiahFormatter: NumberFormat?,
private val onFollowUp: (client: InvoiceReceivableItem) -> Unit,
) {
@Composable
operator fun invoke(scope: LazyItemScope, index: Int) {
    val invoice = items[index]
    InvoiceItemCard(
        invoice,
        rupiahFormatter!!,
        remember(invoice, onFollowUp) { { onFollowUp(invoice) } },
    )
}
}
