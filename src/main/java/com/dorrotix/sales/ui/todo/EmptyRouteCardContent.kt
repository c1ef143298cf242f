package com.dorrotix.sales.ui.todo

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorrotix.sales.data.model.RouteScheduleItem
import com.dorrotix.sales.ui.theme.CrmBlueAction
import com.dorrotix.sales.ui.theme.TextMuted
import com.dorrotix.sales.ui.theme.TextPrimary

internal class EmptyRouteCardContent(
    private val isToday: Boolean,
    private val allRoutes: List<RouteScheduleItem>,
    private val onShowAllDates: () -> Unit,
    private val onSelectDateString: (String) -> Unit,
) {
  @Composable
  operator fun invoke(cardScope: ColumnScope) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Icon(
          imageVector = Icons.Default.EventBusy,
          contentDescription = null,
          modifier = Modifier.size(36.dp),
          tint = TextMuted,
      )
      Spacer(Modifier.height(10.dp))
      // The heading depends only on isToday and never looks at allRoutes.
      Text(
          if (isToday) "Tidak Ada Jadwal Rute Hari Ini" else "Tidak Ada Jadwal Rute Pada Tanggal Ini",
          color = TextPrimary,
          fontSize = 14.sp,
          fontWeight = FontWeight.Bold,
      )
      Spacer(Modifier.height(6.dp))

      // Group routes that have a planned date by the first 10 characters of that date
      val routesByDate = allRoutes
          .filter { r -> r.plannedDate.isNotBlank() }
          .groupBy { r -> r.plannedDate.take(10) }

      // The map is empty when allRoutes is empty or every plannedDate is blank, which selects the
      // fallback text. Two routes whose dates share the first ten characters but differ after
      // them, such as in a time part, land under one key and one button.
      if (routesByDate.isNotEmpty()) {
        Text(
            "Jadwal rute dari admin tersedia pada tanggal:",
            color = TextMuted,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(10.dp))
        // Buttons follow the order in which groupBy first met each key, which is the order of
        // allRoutes, not a sorted date order.
        routesByDate.forEach { (dateStr, routesForDate) ->
          val onClick = remember(onSelectDateString, dateStr) { TodoListDateSelectAction(onSelectDateString, dateStr) }
              // The remember call is keyed on both the callback and the date string. Each button
              // therefore keeps the same click handler across recompositions and gets a new one
              // only when either key changes.
              OutlinedButton(
              onClick = onClick,
              modifier = Modifier.padding(vertical = 3.dp),
              shape = RoundedCornerShape(8.dp),
              colors = ButtonDefaults.outlinedButtonColors(contentColor = CrmBlueAction),
          ) {
            // The label receives the date key and every route grouped under it.
            TodoListDateButtonContent(dateStr, routesForDate)
          }
        }
        Spacer(Modifier.height(6.dp))
      } else {
        Text(
            "Admin belum menambahkan rute kunjungan atau ubah filter di atas.",
            color = TextMuted,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
      }
      // This button is shown in both branches, below either the date buttons or the fallback text.
      TextButton(
          onClick = onShowAllDates,
      ) {
        Text("Tampilkan Semua Tanggal")
      }
    }
  }
}
