/*
 * Draws one segment filter's text, styled by whether that segment is selected. The selection flag
 * is fixed when the object is built, so a changed selection needs a new instance to restyle.
 */
package com.dorrotix.sales.ui.activity

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.ui.theme.IktTextDark

internal class SegmentFilterLabel(
    private val isSelected: Boolean,
    private val seg: String,
) {
    @Composable
operator fun invoke() {
        Text(
            text = seg,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = if (isSelected) Color.White else IktTextDark,
            fontSize = 11.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
        )
    }
}
