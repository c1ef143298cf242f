/*
 * Click handler that marks one route as selected by writing its id into shared Compose state, so
 * readers of that state recompose.
 */
package com.dorrotix.sales.ui.todo

import androidx.compose.runtime.MutableState

import com.dorrotix.sales.data.model.RouteScheduleItem

internal class SelectRouteAction(
    private val route: RouteScheduleItem,
    private val selectedRouteId: MutableState<Int>,
) : () -> Unit {
  override fun invoke() {
    selectedRouteId.value = route.id
  }
}
