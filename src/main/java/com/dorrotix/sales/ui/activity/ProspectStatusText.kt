/*
 * Draws a prospect's status as a small bold label, with a fixed fallback word when the status is
 * blank.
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

import com.dorrotix.sales.data.model.Prospect

@Composable
internal fun ProspectStatusText(prospect: Prospect) {
    // ifBlank also catches whitespace-only statuses, so "  " shows "Prospek", but the colour test
    // reads the raw status, so a blank status gets the non-Cold colour.
    Text(
        text = prospect.status.ifBlank { "Prospek" },
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
        // Cold prospects are shown in blue, all others in amber
        color = Color(if (prospect.status.contains("Cold", ignoreCase = true)) 4278413729 else 4290007817),
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold
    )
}
