/*
 * Builds three status filter chips from a route list and reports which one is tapped. Counts are
 * derived from the status string, and each label is paired with a fixed key by position. Each
 * chip's click is a FilterSelectAction remembered per callback and key, so the key flows back
 * through onFilterSelected while currentFilter decides the highlight.
 */
package com.dorrotix.sales.ui.todo

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dorrotix.sales.data.model.RouteScheduleItem
import com.dorrotix.sales.ui.theme.BorderSubtle
import com.dorrotix.sales.ui.theme.SurfaceCard

// Horizontally scrollable status filter chips, each label showing its route count
@Composable
internal fun LazyItemScope.RouteFilterChips(
    routes: List<RouteScheduleItem>,
    currentFilter: String,
    onFilterSelected: (String) -> Unit
) {
    // Any status other than exactly "Selesai" counts as unfinished, so the two counts always sum
    // to routes.size; statuses Selesai, Proses, Selesai give 1 unfinished and 2 finished.
    val belumSelesaiCount = routes.count { it.status != "Selesai" }
    val selesaiCount = routes.count { it.status == "Selesai" }
    val filterItems = listOf(
        "Semua (${routes.size})",
        "Belum Selesai ($belumSelesaiCount)",
        "Selesai ($selesaiCount)"
    )
    // Must keep the same order as filterItems because keys are looked up by index; the plain key,
    // not the counted label, is compared and passed back.
    val filterKeys = listOf("Semua", "Belum Selesai", "Selesai")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 14.dp)
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        filterItems.forEachIndexed { index: Int, label: String ->
            val key = filterKeys[index]
            // Exact string match, so a currentFilter outside these three keys highlights no chip.
            val selected = currentFilter == key
            val containerColor = if (selected) Color(0xFF1E293B) else SurfaceCard
            val borderColor = if (selected) Color(0xFF1E293B) else BorderSubtle
            // Keyed on the callback and key so the click handler is rebuilt only when either
            // changes.
            val onClick = remember(
                onFilterSelected,
                key,
            ) {
                FilterSelectAction(
                    onFilterSelected = onFilterSelected,
                    key = key
                )
            }
            Surface(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .clickable(onClick = onClick),
                shape = RoundedCornerShape(20.dp),
                color = containerColor,
                border = BorderStroke(1.dp, borderColor)
            ) {
                // The trailing call invokes whatever FilterChipLabel returns.
                FilterChipLabel(
                    isSelected = selected,
                    label = label
                )()
            }
        }
    }
}
