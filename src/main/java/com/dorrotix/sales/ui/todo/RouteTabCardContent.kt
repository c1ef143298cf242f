/*
 * Builds the header card of the route tab from the counts and the list it is handed: a title row
 * with the day, a badge and a bar for completed over total, and one button for the stops still
 * open. Every value is worked out again on each recomposition from the parameters. Only the
 * progress value and the click action are remembered, and each is keyed so it is rebuilt only when
 * its inputs change.
 */
package com.dorrotix.sales.ui.todo

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.data.model.RouteScheduleItem
import com.dorrotix.sales.ui.theme.CrmBlueAction
import com.dorrotix.sales.ui.theme.StatusEmerald
import com.dorrotix.sales.ui.theme.StatusEmeraldBg
import com.dorrotix.sales.ui.theme.StatusGrayBg
import com.dorrotix.sales.ui.theme.TextMuted
import com.dorrotix.sales.ui.theme.TextPrimary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Head of the route list: title and day, the completed/total progress, and one button that opens
 * all stops not yet done as a single multi-stop route in the order of the list.
 */
@Composable
internal fun RouteTabCardContent(
    totalCount: Int,
    completedCount: Int,
    routes: List<RouteScheduleItem>,
    targetTitle: String,
    isToday: Boolean,
    selectedDate: Date,
    context: Context,
) {
    // The total must be above zero, so a day with no stops is never shown as finished in emerald.
    val isAllDone = totalCount > 0 && completedCount == totalCount
    // Fraction for the bar: 3 of 4 done gives 0.75. A total of 0 gives 0 instead of dividing by
    // zero.
    val progress = if (totalCount > 0) completedCount.toFloat() / totalCount else 0f
    // Stops whose status is "Selesai" are left out of the map route, and the count of the rest
    // goes on the button label.
    val activeMapRoutes = routes.filter { it.status != "Selesai" }
    val mapBtnLabel = "Buka Rute di Maps (${activeMapRoutes.size} Outlet)"
    // The id-ID locale writes the day name and the short month in Indonesian.
    val dateLabel = SimpleDateFormat("EEEE, dd MMM yyyy", Locale("id", "ID")).format(selectedDate)

    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(targetTitle, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(if (isToday) "Hari ini · $dateLabel" else dateLabel, color = TextMuted, fontSize = 11.sp)
            }
            Surface(shape = RoundedCornerShape(6.dp), color = if (isAllDone) StatusEmeraldBg else StatusGrayBg) {
                RouteProgressLabel(completedCount, totalCount, isAllDone)()
            }
        }
        // Keyed on the fraction, so a new value is built only when progress changes.
        LinearProgressIndicator(
            progress = remember(progress) { RouteProgressValue(progress) },
            modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
            color = if (isAllDone) StatusEmerald else CrmBlueAction,
            trackColor = StatusGrayBg,
        )
        // The key compares the filtered list by content, so a new list holding the same stops
        // reuses the action. The button is disabled when no stop is open, so the action never runs
        // on an empty list.
        Button(
            onClick = remember(context, activeMapRoutes) { OpenMapsAction(context, activeMapRoutes) },
            enabled = activeMapRoutes.isNotEmpty(),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = CrmBlueAction),
        ) {
            // Passes the button's RowScope on to the content built for the label.
            MapButtonContent(mapBtnLabel)(this)
        }
    }
}
