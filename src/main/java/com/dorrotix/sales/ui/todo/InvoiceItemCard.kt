package com.dorrotix.sales.ui.todo

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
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
import com.dorrotix.sales.ui.theme.BorderSubtle
import com.dorrotix.sales.ui.theme.CrmPillBg
import com.dorrotix.sales.ui.theme.CrmRedBg
import com.dorrotix.sales.ui.theme.StatusAmberBg
import com.dorrotix.sales.ui.theme.StatusEmerald
import com.dorrotix.sales.ui.theme.StatusGrayBg
import com.dorrotix.sales.ui.theme.SurfaceCard
import com.dorrotix.sales.ui.theme.TextMuted
import com.dorrotix.sales.ui.theme.TextPrimary
import java.text.NumberFormat

/**
 * One invoice of the receivables list: number and status, customer, items, the amounts, and the
 * WhatsApp follow-up. Overdue means flagged overdue or stored as "Jatuh Tempo", as in the summary.
 */
@Composable
internal fun InvoiceItemCard(
    invoice: InvoiceReceivableItem,
    rupiahFormatter: NumberFormat,
    onFollowUp: () -> Unit,
) {
    val isOverdue = invoice.isOverdue || invoice.status == "Jatuh Tempo"
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = SurfaceCard),
        border = BorderStroke(1.dp, if (isOverdue) Color(0xFFFCA5A5) else BorderSubtle),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(invoice.invoiceNumber, color = TextMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = if (isOverdue) CrmRedBg else if (invoice.status == "Sebagian") StatusAmberBg else StatusGrayBg,
                ) {
                    InvoiceStatusLabel(isOverdue, invoice)
                }
            }
            Text(invoice.customerName, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            if (invoice.meatItems.isNotBlank()) {
                Text(invoice.meatItems, color = TextMuted, fontSize = 11.sp)
            }
            Surface(shape = RoundedCornerShape(8.dp), color = CrmPillBg) {
                InvoiceAmountDetails(rupiahFormatter, invoice, isOverdue)
            }
            OutlinedButton(
                onClick = onFollowUp,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = StatusEmerald),
            ) {
                Icon(Icons.Default.Phone, null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text("Follow Up via WhatsApp", fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
