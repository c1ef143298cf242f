/*
 * Gives lazy-list items a key taken from each route's id, ignoring the index.
 */
package com.dorrotix.sales.ui.todo

import com.dorrotix.sales.data.model.RouteScheduleItem

internal object RouteIdKey : (Int, RouteScheduleItem) -> Any {
  override fun invoke(index: Int, route: RouteScheduleItem): Any {
    return route.id
  }
}
