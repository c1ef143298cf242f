/*
 * Wraps a check-in callback and one route into a no-argument function that hands that route to the
 * callback when invoked.
 */
package com.dorrotix.sales.ui.todo

import com.dorrotix.sales.data.model.RouteScheduleItem

internal class CheckInRouteAction(
    private val onCheckIn: (RouteScheduleItem) -> Unit,
    private val route: RouteScheduleItem,
) : () -> Unit {
  override fun invoke() {
    onCheckIn(route)
  }
}
