/*
 * Renders a monospace completion counter, such as "3/5 Selesai" for completedCount 3 and
 * totalCount 5. It is coloured StatusEmerald when isAllDone is set and TextSecondary otherwise.
 */
package com.dorrotix.sales.ui.todo

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.ui.theme.StatusEmerald
import com.dorrotix.sales.ui.theme.TextSecondary

internal class RouteProgressLabel(
    private val completedCount: Int,
    private val totalCount: Int,
    private val isAllDone: Boolean,
) {
    @Composable
    operator fun invoke() {
        // Colour follows only the isAllDone flag, not the counts, so the flag and the counts are
        // supplied separately by whoever builds this label.
        Text(
            text = "$completedCount/$totalCount Selesai",
            modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp),
            color = if (isAllDone) StatusEmerald else TextSecondary,
            fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace,
        )
    }
}
