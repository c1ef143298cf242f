/*
 * Holds the to-do screen's state: the route and invoice lists, the selected tab, search text,
 * filter labels, loading and error flags, and a selected date. Filtered lists and counts are
 * getters that are recomputed on every read from these fields, so updating state means making a
 * copy with new values. Route counts are drawn from filteredRoutes, so they follow the active
 * date, filter and search. Overdue totals use the full invoice list.
 */
package com.dorrotix.sales.ui.todo

import com.dorrotix.sales.data.model.InvoiceReceivableItem
import com.dorrotix.sales.data.model.RouteScheduleItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * selectedDate defaults to the current day in yyyy-MM-dd form, fixed when the instance is built.
 */
data class TodoListUiState(
    val selectedTab: Int = 0,
    val routes: List<RouteScheduleItem> = emptyList(),
    val invoices: List<InvoiceReceivableItem> = emptyList(),
    val searchQuery: String = "",
    val routeFilter: String = "Semua", // "Semua", "Semua Tanggal", "Visit Outlet", "Penagihan", "Buat SO", "Belum Selesai", "Selesai"
    val invoiceFilter: String = "Semua", // "Semua", "Belum Lunas", "Sebagian", "Jatuh Tempo"
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val selectedDate: String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()),
    val filterByDate: Boolean = true
) {
    // Computed helpers
    val completedRoutesCount: Int get() = filteredRoutes.count { it.status == "Selesai" }
    /**
     * Uses an exact, case-insensitive match, so a routeType of "Visit" counts here but "Visit
     * Outlet" does not.
     */
    val visitRoutesCount: Int get() = filteredRoutes.count { it.routeType.equals("visit", ignoreCase = true) }
    val tagihUtangRoutesCount: Int get() = filteredRoutes.count { it.routeType.equals("Penagihan", ignoreCase = true) }
    val buatSoRoutesCount: Int get() = filteredRoutes.count { it.routeType.equals("buat so", ignoreCase = true) }
    
    /**
     * Uses the same overdue test as the "Jatuh Tempo" invoice filter: either the flag is set or
     * the status says so.
     */
    val totalOverdueCount: Int get() = invoices.count { it.isOverdue || it.status == "Jatuh Tempo" }
    val totalOverdueAmount: Double get() = invoices.filter { it.isOverdue || it.status == "Jatuh Tempo" }.sumOf { it.remainingAmount }

    val filteredInvoices: List<InvoiceReceivableItem> get() = invoices.filter { inv ->
        val matchesFilter = when (invoiceFilter) {
            "Belum Lunas" -> inv.status == "Belum Lunas"
            "Sebagian" -> inv.status == "Sebagian"
            "Jatuh Tempo" -> inv.isOverdue || inv.status == "Jatuh Tempo"
            else -> true
        }
        // A blank query, including whitespace only, matches every invoice.
        val matchesSearch = if (searchQuery.isBlank()) true else {
            inv.customerName.contains(searchQuery, ignoreCase = true) ||
            inv.invoiceNumber.contains(searchQuery, ignoreCase = true) ||
            inv.meatItems.contains(searchQuery, ignoreCase = true)
        }
        matchesFilter && matchesSearch
    }

    /**
     * The date check is skipped when filterByDate is false or the filter is "Semua Tanggal".
     */
    val filteredRoutes: List<RouteScheduleItem> get() = routes.filter { r ->
        val matchesDate = if (filterByDate && routeFilter != "Semua Tanggal") {
            // Only the first ten characters are compared, so a timestamp that starts with
            // yyyy-MM-dd matches by its day alone.
            val rDate = r.plannedDate.take(10)
            // Routes with a blank plannedDate pass the date check for any selected day.
            val targetDate = selectedDate.take(10)
            rDate.isBlank() || rDate == targetDate
        } else {
            true
        }

        val matchesFilter = when (routeFilter) {
            "Visit Outlet" -> r.routeType.equals("visit", ignoreCase = true)
            "Penagihan" -> r.routeType.equals("Penagihan", ignoreCase = true)
            "Buat SO" -> r.routeType.equals("buat so", ignoreCase = true)
            "Belum Selesai" -> r.status != "Selesai"
            "Selesai" -> r.status == "Selesai"
            else -> true // "Semua Tanggal" or "Semua"
        }
        val matchesSearch = if (searchQuery.isBlank()) true else {
            r.outletName.contains(searchQuery, ignoreCase = true) ||
            r.address.contains(searchQuery, ignoreCase = true) ||
            r.targetPurpose.contains(searchQuery, ignoreCase = true) ||
            r.notes.contains(searchQuery, ignoreCase = true) ||
            r.city.contains(searchQuery, ignoreCase = true)
        }
        // A route is kept only if the date, category and search checks all pass.
        matchesDate && matchesFilter && matchesSearch
    }
}
