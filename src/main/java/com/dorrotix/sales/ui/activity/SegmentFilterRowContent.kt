package com.dorrotix.sales.ui.activity

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dorrotix.sales.ui.theme.IktBrandPrimary

// One selectable chip per segment; tapping a chip makes it the active filter.
internal fun LazyListScope.SegmentFilterRow(
    segments: List<String>,
    selectedSegmentFilter: MutableState<String>,
) {
    // Chips match by string value, so duplicate segment names both highlight, and a filter value
    // not in segments highlights no chip. An empty segments list emits no chips.
    items(segments) { segment ->
        val isSelected = selectedSegmentFilter.value == segment
        // Tapping the active chip reassigns the same value, so a filter cannot be cleared from
        // this row.
        Surface(
            modifier = Modifier.clickable { selectedSegmentFilter.value = segment },
            shape = RoundedCornerShape(12.dp),
            color = if (isSelected) IktBrandPrimary else Color(0xFFF1F5F9),
            border = BorderStroke(
                1.dp,
                if (isSelected) IktBrandPrimary else Color(0xFFE2E8F0),
            ),
        ) {
            Text(
                text = segment,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                color = if (isSelected) Color.White else Color(0xFF334155),
            )
        }
    }
}
