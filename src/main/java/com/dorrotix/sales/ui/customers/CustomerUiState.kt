/*
 * Read-only snapshot of the customer screen state: full and filtered customer lists, search text,
 * chosen segment, loading flag and optional error or success messages.
 */
package com.dorrotix.sales.ui.customers

import com.dorrotix.sales.data.model.Customer

data class CustomerUiState(
    val isLoading: Boolean = false,
    val customers: List<Customer> = emptyList(),
    val filteredCustomers: List<Customer> = emptyList(),
    val searchQuery: String = "",
    val selectedSegment: String = "Semua",
    val errorMessage: String? = null,
    val successMessage: String? = null
)
