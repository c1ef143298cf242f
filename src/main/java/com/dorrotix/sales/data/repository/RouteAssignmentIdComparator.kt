package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.model.RouteAssignmentItem

class RouteAssignmentIdComparator(
	private val previous: Comparator<RouteAssignmentItem>,
) : Comparator<RouteAssignmentItem> {
	override fun compare(a: RouteAssignmentItem, b: RouteAssignmentItem): Int {
		val previousCompare = previous.compare(a, b)
		// Final tie-breaker on id, so items equal under previous still get a fixed order.
		return if (previousCompare != 0) previousCompare else compareValues(a.id, b.id)
	}
}
