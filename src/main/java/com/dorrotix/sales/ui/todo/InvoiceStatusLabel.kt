/*
 * Renders a small bold status tag for an invoice, where being overdue overrides the stored status.
 */
package com.dorrotix.sales.ui.todo

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.data.model.InvoiceReceivableItem
import com.dorrotix.sales.ui.theme.StatusAmber
import com.dorrotix.sales.ui.theme.TextSecondary

@Composable
internal fun InvoiceStatusLabel(isOverdue: Boolean, invoice: InvoiceReceivableItem) {
    // When overdue, the label reads JATUH TEMPO whatever the status is.
    val label = if (isOverdue) "JATUH TEMPO" else invoice.status.uppercase()
    // Amber applies only to an exact, case-sensitive "Sebagian", so "sebagian" falls through to
    // the secondary color.
    val color = if (isOverdue) Color(0xFFDC2626)
        else if (invoice.status == "Sebagian") StatusAmber
        else TextSecondary

    Text(
        text = label,
        color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
    )
}
