/*
 * Orders route schedule items by ascending orderIndex; equal indices compare as 0.
 */
package com.dorrotix.sales.ui.todo

import com.dorrotix.sales.data.model.RouteScheduleItem

class RouteScheduleOrderComparator : Comparator<RouteScheduleItem> {
    override fun compare(a: RouteScheduleItem, b: RouteScheduleItem): Int =
        compareValues(a.orderIndex, b.orderIndex)
}
