/*
 * Keeps the to-do screen's state in one StateFlow. Loading fetches today's routes and receivable
 * invoices, the setters change the date, tab, search and filter fields, and the route-status
 * methods change the shown list before calling the repository. Every change goes through update on
 * the same MutableStateFlow, so collectors always get a whole new snapshot.
 */
package com.dorrotix.sales.ui.todo

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorrotix.sales.data.repository.SalesRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TodoListViewModel(
    private val repository: SalesRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(TodoListUiState())
    val uiState: StateFlow<TodoListUiState> = _uiState.asStateFlow()

    /**
     * Runs at construction, so the first state collectors see is soon replaced by a loading one.
     */
    init {
        loadData()
    }

    fun loadData() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }

            // Both calls run in turn in one coroutine, so invoices are fetched only after routes
            // return.
            val routesResult = repository.getTodayRouteSchedule()
            val invoicesResult = repository.getReceivableInvoices()

            // Failed requests leave empty lists and say why
            _uiState.update {
                it.copy(
                    isLoading = false,
                    routes = routesResult.getOrNull() ?: emptyList(),
                    invoices = invoicesResult.getOrNull() ?: emptyList(),
                    errorMessage = (routesResult.exceptionOrNull() ?: invoicesResult.exceptionOrNull())
                        ?.let { e -> e.localizedMessage ?: "Gagal memuat data" }
                )
            }
        }
    }

    fun setSelectedDate(date: Date) {
        // Locale.US keeps the digits ASCII on any device locale, so the string matches what
        // setSelectedDateString expects.
        val dateStr = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
        _uiState.update { it.copy(selectedDate = dateStr, filterByDate = true) }
    }

    fun setSelectedDateString(ymd: String) {
        // Stored as given and not checked, so callers must pass the same yyyy-MM-dd form.
        _uiState.update { it.copy(selectedDate = ymd, filterByDate = true) }
    }

    fun setFilterByDate(enabled: Boolean) {
        _uiState.update { it.copy(filterByDate = enabled) }
    }

    fun setSelectedTab(tabIndex: Int) {
        _uiState.update { it.copy(selectedTab = tabIndex) }
    }

    fun setSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
    }

    fun setRouteFilter(filter: String) {
        _uiState.update { it.copy(routeFilter = filter) }
    }

    fun setInvoiceFilter(filter: String) {
        _uiState.update { it.copy(invoiceFilter = filter) }
    }

    fun markRouteCompleted(routeId: Int) {
        // An id matching no route leaves the list unchanged, yet the repository call below still
        // runs.
        _uiState.update { state ->
            val updatedRoutes = state.routes.map { route ->
                if (route.id == routeId) {
                    route.copy(
                        status = "Selesai"
                    )
                } else {
                    route
                }
            }
            state.copy(routes = updatedRoutes)
        }

        viewModelScope.launch {
            // The result is not read, so the local status stays until loadData replaces the
            // routes.
            repository.updateRouteStatus(routeId, "completed")
        }
    }

    /**
     * Works like markRouteCompleted, with a different shown status and repository status.
     */
    fun markRouteInProgress(routeId: Int) {
        _uiState.update { state ->
            val updatedRoutes = state.routes.map { route ->
                if (route.id == routeId) {
                    route.copy(
                        status = "Sedang Berlangsung"
                    )
                } else {
                    route
                }
            }
            state.copy(routes = updatedRoutes)
        }

        viewModelScope.launch {
            repository.updateRouteStatus(routeId, "in_progress")
        }
    }
}
