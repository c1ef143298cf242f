package com.dorrotix.sales.ui.todo

import com.dorrotix.sales.data.model.RouteScheduleItem

internal class OpenRouteAction(
    private val onOpenRouteAction: (RouteScheduleItem) -> Unit,
    private val route: RouteScheduleItem,
) : () -> Unit {
  override fun invoke() {
    // Passes along the route captured when this action was built.
    onOpenRouteAction(route)
  }
}
