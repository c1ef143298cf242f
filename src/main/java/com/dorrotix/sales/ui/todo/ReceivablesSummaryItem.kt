/*
 * Renders the overdue receivables summary card for a lazy list item. It holds a title row with a
 * warning icon and the overdue invoice count, the overdue total formatted by the caller's
 * rupiahFormatter, and a fixed motivational line. It only displays the values passed in and
 * computes no totals itself, so keeping totalOverdueAmount and totalOverdueCount consistent is up
 * to the caller.
 */
package com.dorrotix.sales.ui.todo

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.NumberFormat
import com.dorrotix.sales.ui.theme.CrmRedBg

@Composable
internal fun LazyItemScope.ReceivablesSummaryItem(
    rupiahFormatter: NumberFormat,
    totalOverdueAmount: Double,
    totalOverdueCount: Int,
) {
    // The border uses the same 16dp rounded shape as the card, so the outline follows its corners.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = 1.5.dp,
                color = Color(0xFFFCA5A5),
                shape = RoundedCornerShape(16.dp),
            ),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = CrmRedBg,
        ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // SpaceBetween pins the icon and title to the left edge and the count to the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // There is no content description, so accessibility services read only the
                    // title text beside the icon.
                    Icon(
                        imageVector = Icons.Default.Warning,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color(0xFFE07B61),
                    )
                    Text(
                        text = "Piutang Jatuh Tempo",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // A count of 3 renders as "3 invoice".
                Text(
                    text = "$totalOverdueCount invoice",
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFFD9975E),
                )
            }
            // toLong drops any fraction before formatting, so 1500.75 is shown as 1500 in the
            // formatter's style.
            Text(
                text = rupiahFormatter.format(totalOverdueAmount.toLong()),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "Lunasi tepat waktu, pencapaian target harian lebih cepat! 🚀",
                fontSize = 11.sp,
                color = Color(0xFFBB8800),
            )
        }
    }
}
