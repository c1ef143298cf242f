/*
 * Renders customersPercent as small, bold, red text after a down arrow. The string is inserted
 * unchanged, so any rounding or percent sign must already be in the value the caller passes.
 */
package com.dorrotix.sales.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.ui.theme.CrmRed

@Composable
private fun CrmDualHeroCustomersLabel(customersPercent: String) {
    Text(
        text = "↓ $customersPercent",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = CrmRed,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
    )
}
