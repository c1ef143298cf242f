/*
 * Fills a row with a date button's content: a small calendar icon, a fixed gap, and a label naming
 * the date and how many outlets it holds.
 */
package com.dorrotix.sales.ui.todo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorrotix.sales.data.model.RouteScheduleItem

@Composable
internal fun RowScope.TodoListDateButtonContent(
    dateStr: String,
    itemsForDate: List<RouteScheduleItem>
) {
    // A null description marks the icon as decorative, leaving the text to carry the meaning.
    Icon(
        imageVector = Icons.Default.CalendarToday,
        contentDescription = null,
        modifier = Modifier.size(14.dp)
    )
    Spacer(
        modifier = Modifier.width(6.dp)
    )
    // Only the list size is read, so an empty list shows "(0 outlet)" and three items show "(3
    // outlet)".
    Text(
        text = "Buka Jadwal $dateStr (${itemsForDate.size} outlet)",
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold
    )
}
