/*
 * Draws a full-width card with rounded corners, a thin subtle border and the card surface colour.
 * It fills the card by building an EmptyRouteCardContent from the same four constructor values and
 * invoking it with the card's column scope. The LazyItemScope parameter is never read; it lets the
 * card be called from inside a lazy list item.
 */
package com.dorrotix.sales.ui.todo

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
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

// Card displayed when no route is available
internal class EmptyRouteCard(
    private val isToday: Boolean,
    private val allRoutes: List<RouteScheduleItem>,
    private val onShowAllDates: () -> Unit,
    private val onSelectDateString: (String) -> Unit,
) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    // Card's content lambda runs in ColumnScope, which is why `this` is passed on to the content
    // object. A fresh content object is built each time this lambda runs.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = SurfaceCard),
        border = BorderStroke(1.dp, BorderSubtle),
        content = { EmptyRouteCardContent(isToday, allRoutes, onShowAllDates, onSelectDateString)(this) },
    )
  }
}
