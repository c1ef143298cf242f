/*
 * Renders dealsPercent as small, bold, white text after an up arrow. The string is shown exactly
 * as given, so the caller must supply any formatting, including the percent sign.
 */
package com.dorrotix.sales.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun CrmDualHeroDealsLabel(dealsPercent: String) {
    Text(
        text = "↑ $dealsPercent",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = Color.White,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
    )
}
