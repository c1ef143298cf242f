/*
 * Draws the inside of a map button row: a white 18dp directions icon, an 8dp gap, then the given
 * label in white bold 13sp text.
 */
package com.dorrotix.sales.ui.todo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Directions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MapButtonContent(private val mapBtnLabel: String) {
    @Composable
    operator fun invoke(
        button: RowScope,
    ) {
        // With a null content description the icon is treated as decorative, so the text after it
        // names the button.
        Icon(
            Icons.Default.Directions, null,
            modifier = Modifier.size(18.dp), tint = Color.White
        )
        // This fixed gap keeps the icon and the label apart in the row.
        Spacer(Modifier.width(8.dp))
        Text(
            mapBtnLabel, color = Color.White,
            fontSize = 13.sp, fontWeight = FontWeight.Bold
        )
    }
}
