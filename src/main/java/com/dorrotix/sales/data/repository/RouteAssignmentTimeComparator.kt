/*
 * Orders route assignments by a supplied comparator first, and breaks its ties by plannedTime read
 * as hours and minutes.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.model.RouteAssignmentItem

class RouteAssignmentTimeComparator(
	private val previous: Comparator<RouteAssignmentItem>,
) : Comparator<RouteAssignmentItem> {
	override fun compare(a: RouteAssignmentItem, b: RouteAssignmentItem): Int {
		var previousCompare = previous.compare(a, b)
		if (previousCompare != 0) return previousCompare

		// Times without a readable hour sort last (hour 99)
		val (h, m) = a.plannedTime.replace(".", ":").filter { it.isDigit() || it == ':' }
			.split(":")
			.let { (it.getOrNull(0)?.toIntOrNull() ?: 99) to (it.getOrNull(1)?.toIntOrNull() ?: 0) }
		val (h1, m1) = b.plannedTime.replace(".", ":").filter { it.isDigit() || it == ':' }
			.split(":")
			.let { (it.getOrNull(0)?.toIntOrNull() ?: 99) to (it.getOrNull(1)?.toIntOrNull() ?: 0) }
		// Times are compared as minutes since midnight: "8.30" becomes "8:30", which is 510; "9am"
		// keeps only "9", which is 540; "" gets hour 99, which is 5940, so it sorts after real
		// times.
		previousCompare = compareValues(h * 60 + m, h1 * 60 + m1)

		return previousCompare
	}
}
