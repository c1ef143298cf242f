/*
 * Renders a filter chip's text. When isSelected is set the text is white and bold; otherwise it
 * uses TextSecondary at medium weight, inside 12dp by 6dp padding.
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

internal class FilterChipLabel(private val isSelected: Boolean, private val label: String) {
    @Composable
    operator fun invoke() {
        // Colour and weight both read the same flag, which is fixed when the label is constructed.
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = if (isSelected) Color.White else TextSecondary,
            fontSize = 11.5.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}
