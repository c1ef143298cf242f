/*
 * Draws a full-width row with the invoice's remaining receivable amount on the left and its due
 * date on the right, each under a small muted caption. The caller supplies the NumberFormat, so
 * currency style and locale are set outside this file. The isOverdue flag switches both values to
 * the same red instead of their normal colors.
 */
package com.dorrotix.sales.ui.todo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.data.model.InvoiceReceivableItem
import com.dorrotix.sales.ui.theme.CrmBluePrimary
import com.dorrotix.sales.ui.theme.TextMuted
import com.dorrotix.sales.ui.theme.TextPrimary
import java.text.NumberFormat

@Composable
internal fun InvoiceAmountDetails(rupiahFormatter: NumberFormat, invoice: InvoiceReceivableItem, isOverdue: Boolean) {
    // SpaceBetween pushes the two columns to opposite edges, so the amount and the date stay apart
    // at any row width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "SISA PIUTANG",
                color = TextMuted,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
            // Monospace gives every digit the same width, so amounts of equal length line up
            // across rows.
            Text(
                text = rupiahFormatter.format(invoice.remainingAmount),
                color = if (isOverdue) Color(0xFFDC2626) else CrmBluePrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = FontFamily.Monospace
            )
        }

        // End alignment puts both the caption and the date against the row's right edge.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = "JATUH TEMPO",
                color = TextMuted,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
            // dueDate is shown exactly as stored, with no parsing or formatting.
            Text(
                text = invoice.dueDate,
                color = if (isOverdue) Color(0xFFDC2626) else TextPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}
