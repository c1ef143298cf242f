/*
 * Orders route assignments by plannedDate in its natural order, where compareValues puts a null
 * before any value.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.model.RouteAssignmentItem

class RouteAssignmentPlannedDateComparator : Comparator<RouteAssignmentItem> {
	override fun compare(a: RouteAssignmentItem, b: RouteAssignmentItem): Int =
		compareValues(a.plannedDate, b.plannedDate)
}
