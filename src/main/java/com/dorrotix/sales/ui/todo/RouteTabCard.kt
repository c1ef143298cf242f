/*
 * Wraps the route tab's content in a bordered, lightly elevated card that fills the list width.
 * Every constructor value is forwarded unchanged to RouteTabCardContent, which draws inside the
 * card's column. This class adds only the card's frame and spacing.
 */
package com.dorrotix.sales.ui.todo

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorrotix.sales.data.model.RouteScheduleItem
import com.dorrotix.sales.ui.theme.BorderSubtle
import com.dorrotix.sales.ui.theme.SurfaceCard
import java.util.Date

internal class RouteTabCard(
    private val totalCount: Int,
    private val completedCount: Int,
    private val routes: List<RouteScheduleItem>,
    private val targetTitle: String,
    private val isToday: Boolean,
    private val selectedDate: Date,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Built as a ColumnScope lambda because Card lays out its content in a column and calls it
        // with that receiver.
        val cardContent: @Composable ColumnScope.() -> Unit = {
            RouteTabCardContent(
                totalCount = totalCount,
                completedCount = completedCount,
                routes = routes,
                targetTitle = targetTitle,
                isToday = isToday,
                selectedDate = selectedDate,
                context = context,
            )
        }
        // Padding comes before border in the chain, so the 12dp bottom gap sits outside the
        // outline. Border and card shape share the 14dp radius, so the outline follows the card's
        // corners.
        Card(
            modifier = Modifier.fillMaxWidth()
                .padding(bottom = 12.dp)
                .border(width = 1.dp, color = BorderSubtle, shape = RoundedCornerShape(14.dp)),
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = SurfaceCard),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.5.dp),
            content = cardContent,
        )
    }
}
