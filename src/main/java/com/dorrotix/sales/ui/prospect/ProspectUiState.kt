/*
 * Holds one immutable snapshot of the prospect screen; the status "Semua" means no status filter
 * is applied.
 */
package com.dorrotix.sales.ui.prospect

import com.dorrotix.sales.data.model.Prospect

data class ProspectUiState(
    val isLoading: Boolean = false,
    val prospects: List<Prospect> = emptyList(),
    val selectedStatus: String = "Semua",
    val searchQuery: String = "",
    val error: String? = null,
    val successMessage: String? = null
)
