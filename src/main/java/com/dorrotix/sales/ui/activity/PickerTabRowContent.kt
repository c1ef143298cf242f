package com.dorrotix.sales.ui.activity

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Two equal-width tabs; pickerTabState holds the selected index, 0 or 1. Any other value leaves
 * both tabs unhighlighted.
 */
private class PickerTabRowContent(
    private val pickerTabState: MutableState<Int>,
    private val formState: State<ActivityFormState>,
) {
    @Composable
operator fun invoke() {
        // Top-aligned row with 2.dp inset, so a selected tab's shadow stays inside the row's
        // bounds.
        Row(modifier = Modifier.fillMaxSize().padding(2.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // remember keeps one click handler per tab across recompositions. The selected tab
            // draws white with 1.dp elevation; the other stays transparent and flat.
            Surface(
                modifier = Modifier.weight(1.0f).fillMaxHeight().clickable(onClick = remember { pickerTabZeroClick(pickerTabState) }),
                shape = RoundedCornerShape(8.dp),
                color = if (pickerTabState.value == 0) Color.White else Color.Transparent,
                shadowElevation = if (pickerTabState.value == 0) 1.dp else 0.dp,
                content = pickerTabZeroContent(formState, pickerTabState)
            )
            // Mirrors tab 0 exactly, differing only in the index compared and written.
            Surface(
                modifier = Modifier.weight(1.0f).fillMaxHeight().clickable(onClick = remember { pickerTabOneClick(pickerTabState) }),
                shape = RoundedCornerShape(8.dp),
                color = if (pickerTabState.value == 1) Color.White else Color.Transparent,
                shadowElevation = if (pickerTabState.value == 1) 1.dp else 0.dp,
                content = pickerTabOneContent(formState, pickerTabState)
            )
        }
    }
}
