package com.dorrotix.sales.ui.todo

import com.dorrotix.sales.data.model.RouteScheduleItem

/**
 * Uses the same ascending orderIndex ordering as RouteScheduleOrderComparator1. Ties compare as 0.
 */
class RouteScheduleOrderComparator2 : Comparator<RouteScheduleItem> {
    override fun compare(a: RouteScheduleItem, b: RouteScheduleItem): Int =
        compareValues(a.orderIndex, b.orderIndex)
}
