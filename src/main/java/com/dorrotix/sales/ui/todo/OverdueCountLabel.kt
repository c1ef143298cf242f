/*
 * Shows the overdue-invoice count as a compact bold white label. A count of 3 reads "3 FAKTUR
 * OVERDUE". No background is drawn here, so contrast depends on where the caller places it.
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

@Composable
internal fun OverdueCountLabel(totalOverdueCount: Int) {
    Text(
        text = "$totalOverdueCount FAKTUR OVERDUE",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = Color.White,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold
    )
}
