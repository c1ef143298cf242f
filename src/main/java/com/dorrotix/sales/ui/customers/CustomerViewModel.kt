/*
 * Keeps the customer list screen's state in one StateFlow and fills it from the repository. Each
 * setter writes its field into the state before calling loadCustomers, which reads the filters
 * back from that state, so swapping those two steps would load with the old filter. Creating a
 * customer sets a success message and then reloads the list through the same path.
 */
package com.dorrotix.sales.ui.customers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorrotix.sales.data.model.Customer
import com.dorrotix.sales.data.repository.SalesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CustomerViewModel(
    private val repository: SalesRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(CustomerUiState())
    val uiState: StateFlow<CustomerUiState> = _uiState.asStateFlow()

    init {
        loadCustomers()
    }

    // A newer filter's load replaces an older one still running, so a late answer can't win
    private var loadJob: Job? = null

    fun loadCustomers() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // "Semua" and a blank query mean no filter; the repository scopes the list to the
            // logged-in salesman.
            val segment = _uiState.value.selectedSegment.takeIf { it != "Semua" }
            val search = _uiState.value.searchQuery.takeIf { it.isNotBlank() }
            // The repository does the filtering, so customers and filteredCustomers are both set
            // to the same returned list.
            repository.getCustomers(search, segment)
                .onSuccess { list ->
                    _uiState.update { it.copy(isLoading = false, customers = list, filteredCustomers = list) }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = e.localizedMessage ?: "Gagal memuat pelanggan") }
                }
        }
    }

    fun setSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
        // Each keystroke starts a new load and cancels a previous one still running.
        loadCustomers()
    }

    fun setSegment(segment: String) {
        _uiState.update { it.copy(selectedSegment = segment) }
        loadCustomers()
    }

    fun createCustomer(customer: Customer) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null, successMessage = null) }
            repository.createCustomer(customer)
                .onSuccess {
                    _uiState.update { it.copy(successMessage = "Outlet ${customer.name} berhasil ditambahkan") }
                    // isLoading stays true here on success because the reload started by
                    // loadCustomers clears it when the list arrives.
                    loadCustomers()
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = e.localizedMessage ?: "Gagal menambahkan outlet") }
                }
        }
    }

    fun clearMessages() {
        // A new load clears only errorMessage, so a success message stays until this runs.
        _uiState.update { it.copy(errorMessage = null, successMessage = null) }
    }
}
