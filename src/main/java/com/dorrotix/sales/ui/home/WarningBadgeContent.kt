/*
 * Draws a warning's priority as small, extra-bold, white uppercase text with padding. It has no
 * background of its own, so the caller must supply the colored shape behind it.
 */
package com.dorrotix.sales.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.data.model.ChatMessage

@Composable
internal fun WarningBadgeContent(
    warning: ChatMessage,
) {
    Text(
        text = warning.priority.uppercase(),
        modifier = Modifier
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = Color.White,
        fontSize = 9.sp,
        fontWeight = FontWeight.ExtraBold
    )
}
