/*
 * Builds a prefilled invoice-confirmation message and opens it through a WhatsApp link, falling
 * back to the phone dialer if starting that activity throws. As a no-argument function, it can
 * serve directly as a click callback.
 */
package com.dorrotix.sales.ui.todo

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorrotix.sales.data.model.InvoiceReceivableItem
import java.text.NumberFormat

internal class OpenWhatsAppAction(
    private val invoice: InvoiceReceivableItem,
    private val rupiahFormatter: NumberFormat,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Only dashes and spaces are stripped, so "0812-345 6" becomes "08123456". Any other
        // characters are kept.
        val cleanPhone = invoice.customerPhone.replace("-", "").replace(" ", "")
        // A leading 0 becomes 62, turning 08123456 into 628123456. Numbers without a leading 0
        // pass through unchanged.
        val waPhone = if (cleanPhone.startsWith("0")) "62" + cleanPhone.substring(1) else cleanPhone
        val text = "Halo ${invoice.contactPerson.ifBlank { invoice.customerName }}, konfirmasi invoice ${invoice.invoiceNumber} sebesar ${rupiahFormatter.format(invoice.remainingAmount)} dari CV Contoh Jaya."
        // The message is URL-encoded so that its spaces and commas survive inside the query
        // string.
        val waIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$waPhone&text=${Uri.encode(text)}"))
        try {
            context.startActivity(waIntent)
        } catch (e: Exception) {
            // Fall back to the dialer when WhatsApp cannot be opened
            val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$cleanPhone"))
            context.startActivity(dialIntent)
        }
    }
}
