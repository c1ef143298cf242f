/*
 * Keeps the prospect screen's state in one StateFlow and refreshes it from SalesRepository. Each
 * filter setter writes the new filter into state and then calls loadProspects, which reads the
 * filters back from that state. A load whose filters no longer match the state when its answer
 * arrives is dropped. Create and convert set the loading flag and call the repository. On success
 * they store a message, reload the list and report true through the callback; on failure they
 * store an error and report false.
 */
package com.dorrotix.sales.ui.prospect

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorrotix.sales.data.model.ConvertProspectRequest
import com.dorrotix.sales.data.model.CreateProspectRequest
import com.dorrotix.sales.data.repository.SalesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProspectViewModel(
    private val repository: SalesRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(ProspectUiState())
    val uiState: StateFlow<ProspectUiState> = _uiState.asStateFlow()

    init {
        loadProspects()
    }

    fun loadProspects() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                // "Semua" becomes null so the repository gets no status filter; any other value is
                // passed unchanged.
                val status = if (_uiState.value.selectedStatus == "Semua") null else _uiState.value.selectedStatus
                // An empty or whitespace-only query becomes null, so a query of "  " does not
                // filter.
                val query = if (_uiState.value.searchQuery.isBlank()) null else _uiState.value.searchQuery
                // Always fetch only the active logged in salesman's prospects
                val list = repository.getProspects(status = status, search = query, forCurrentSalesOnly = true)
                // A newer filter started its own load: this answer is stale
                if (status != _uiState.value.selectedStatus.takeIf { it != "Semua" } || query != _uiState.value.searchQuery.ifBlank { null }) return@launch
                // The stale path returns without touching isLoading, so the newer load is the one
                // that clears it.
                _uiState.update { it.copy(isLoading = false, prospects = list) }
            } catch (e: Exception) {
                // The previous list stays in place, so the screen keeps showing old results next
                // to the error.
                _uiState.update { it.copy(isLoading = false, error = e.localizedMessage) }
            }
        }
    }

    fun setStatusFilter(status: String) {
        // State is written before the load starts because loadProspects reads the filter from
        // state, not from a parameter.
        _uiState.update { it.copy(selectedStatus = status) }
        loadProspects()
    }

    fun setSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
        loadProspects()
    }

    fun createProspect(req: CreateProspectRequest, onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            // Ensure we bind prospect to current logged in salesman ID
            val currentSales = repository.getCurrentSalesman() ?: repository.currentSalesman.value
            // With no salesman from either source, nothing is stored under somebody else's ID.
            val salesId = currentSales?.id ?: run {
                _uiState.update { it.copy(isLoading = false, error = "Sesi login tidak ditemukan. Silakan login ulang.") }
                onComplete(false)
                return@launch
            }
            
            // Any salesOwnerId already set by the caller is replaced with the session's ID.
            val secureReq = req.copy(salesOwnerId = salesId)
            val res = repository.createProspect(secureReq)
            if (res.isSuccess) {
                _uiState.update { it.copy(successMessage = "Prospek baru berhasil disimpan") }
                // isLoading is left true here; the reload clears it when its fetch returns.
                loadProspects()
                onComplete(true)
            } else {
                val msg = res.exceptionOrNull()?.localizedMessage ?: "Gagal menambah prospek"
                _uiState.update { it.copy(isLoading = false, error = msg) }
                onComplete(false)
            }
        }
    }

    fun convertProspect(id: Int, req: ConvertProspectRequest, onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            val res = repository.convertProspect(id, req)
            if (res.isSuccess) {
                _uiState.update { it.copy(successMessage = "Prospek berhasil dikonversi menjadi Pelanggan Aktif!") }
                loadProspects()
                onComplete(true)
            } else {
                val msg = res.exceptionOrNull()?.localizedMessage ?: "Gagal konversi prospek"
                _uiState.update { it.copy(isLoading = false, error = msg) }
                onComplete(false)
            }
        }
    }

    fun clearMessages() {
        // Both messages are cleared at once, so the screen should call this after it has shown
        // whichever one is set.
        _uiState.update { it.copy(error = null, successMessage = null) }
    }
}
