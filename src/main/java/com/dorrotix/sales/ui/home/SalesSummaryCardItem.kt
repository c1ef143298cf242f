/*
 * Places the sales summary inside a white, bordered, lightly elevated card as one lazy-list item.
 * The date range text, the leaderboard callback and the eight volume and points figures are all
 * fixed at construction. They are passed unchanged to SalesSummaryContent, and this class does no
 * arithmetic of its own. Percentages and remaining amounts therefore arrive already computed, and
 * nothing here derives volumePercent from totalVolumeKg and targetVolumeKg.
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

// ── Sales Summary Card ──
class SalesSummaryCardItem(
    private val dateRangeText: String,
    private val onNavigateToLeaderboard: () -> Unit,
    private val totalVolumeKg: Double,
    private val targetVolumeKg: Double,
    private val volumePercent: Double,
    private val remainingVolumeKg: Double,
    private val totalPoints: Int,
    private val targetPoints: Int,
    private val pointsPercent: Double,
    private val remainingPoints: Int
) {
    @Composable
    fun LazyItemScope.SalesSummaryCardItem() {
        // Uses the same outer spacing as the days-left badge (20dp on each side, 12dp below), but
        // with a white fill, 1dp elevation and the IktBorder theme colour.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 12.dp),
            shape = RoundedCornerShape(16.dp),
            color = Color.White,
            shadowElevation = 1.dp,
            border = BorderStroke(1.dp, IktBorder)
        ) {
            // Nothing here clamps a percent above 100 or guards against a zero target, so such
            // values reach SalesSummaryContent exactly as given.
            SalesSummaryContent(
                dateRangeText = dateRangeText,
                onNavigateToLeaderboard = onNavigateToLeaderboard,
                totalVolumeKg = totalVolumeKg,
                targetVolumeKg = targetVolumeKg,
                volumePercent = volumePercent,
                remainingVolumeKg = remainingVolumeKg,
                totalPoints = totalPoints,
                targetPoints = targetPoints,
                pointsPercent = pointsPercent,
                remainingPoints = remainingPoints
            )
        }
    }
}
