/*
 * Draws the text of one receivables filter chip, bold at 12sp. Its colour depends on selection:
 * white when selected, so it stands out on the filled chip the filter row paints, and
 * TextSecondary otherwise.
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
import com.dorrotix.sales.ui.theme.TextSecondary

@Composable
internal fun ReceivablesFilterChipLabel(
    isSelected: Boolean,
    opt: String,
) {
    Text(
        text = opt,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        color = (if (isSelected) Color.White else TextSecondary),
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
    )
}
