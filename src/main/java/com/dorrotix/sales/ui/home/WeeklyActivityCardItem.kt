/*
 * Wraps the seven-day activity summary in the same white, bordered card style as the other home
 * cards, as one lazy-list item. The total count, the per-day list and the maximum daily count are
 * held from construction and forwarded unchanged to WeeklyActivityContent.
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
import com.dorrotix.sales.ui.theme.IktBorder

// ── Weekly Activity Card ──
class WeeklyActivityCardItem(
    private val total7DaysActivities: Int,
    private val sevenDaysActivity: List<DailyActivitySummary>,
    private val maxDailyCount: Int
) {
    @Composable
    fun LazyItemScope.WeeklyActivityCardItem() {
        // The 20dp bottom gap matches the top customers card rather than the 12dp used by the
        // summary card.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 20.dp),
            shape = RoundedCornerShape(16.dp),
            color = Color.White,
            shadowElevation = 1.dp,
            border = BorderStroke(1.dp, IktBorder)
        ) {
            // total7DaysActivities and maxDailyCount are passed alongside the list, not derived
            // from it. Nothing here ties them to sevenDaysActivity or guards against a zero
            // maximum.
            WeeklyActivityContent(
                total7DaysActivities = total7DaysActivities,
                sevenDaysActivity = sevenDaysActivity,
                maxDailyCount = maxDailyCount
            )
        }
    }
}
