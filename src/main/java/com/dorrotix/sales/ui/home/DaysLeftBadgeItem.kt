/*
 * Wraps the days-left content in a full-width rounded card with its own fill and border colours,
 * for use as one lazy-list item. The day count is fixed when the object is built.
 */
package com.dorrotix.sales.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Days left badge - warning color.
 */
class DaysLeftBadgeItem(private val daysLeft: Int) {
    /**
     * Declared as a LazyItemScope extension, so it can only be called from inside a lazy list item
     * block.
     */
    @Composable
    fun LazyItemScope.DaysLeftBadgeItem() {
        // The 20dp side and 12dp bottom padding are applied before the Surface draws, so the fill
        // and border sit inset from the list edges.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 12.dp),
            shape = RoundedCornerShape(16.dp),
            color = Color(0xFFFEF3C7),
            shadowElevation = 0.dp,
            border = BorderStroke(1.dp, Color(0xFFFDE68A))
        ) {
            // The count is forwarded unchanged, and nothing here checks for zero or negative
            // values.
            DaysLeftBadgeContent(daysLeft = daysLeft)
        }
    }
}
