/*
 * Keeps the catalogue's filter and results in one StateFlow. Each setter stores its value first
 * and then reloads. The load reads the filter back from the state, so each request uses the newest
 * category and search text.
 */
package com.dorrotix.sales.ui.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorrotix.sales.data.model.Product
import com.dorrotix.sales.data.repository.SalesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

data class ProductCatalogUiState(
    val isLoading: Boolean = false,
    val products: List<Product> = emptyList(),
    val selectedCategory: String = "Semua",
    val searchQuery: String = ""
)

class ProductCatalogViewModel(
    private val repository: SalesRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(ProductCatalogUiState())
    val uiState: StateFlow<ProductCatalogUiState> = _uiState.asStateFlow()

    init {
        loadProducts()
    }

    // A newer filter's load replaces an older one still running, so a late answer can't win
    private var loadJob: Job? = null

    fun loadProducts() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            // getProducts falls back to the offline cache itself when the server cannot answer.
            val category = _uiState.value.selectedCategory.takeIf { it != "Semua" }
            val search = _uiState.value.searchQuery.takeIf { it.isNotBlank() }
            val list = repository.getProducts(category = category, search = search)
            // isLoading is cleared only here, so a cancelled load leaves it true until the load
            // that replaced it finishes.
            _uiState.update { it.copy(isLoading = false, products = list) }
        }
    }

    fun setCategory(category: String) {
        _uiState.update { it.copy(selectedCategory = category) }
        loadProducts()
    }

    fun setSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
        loadProducts()
    }
}
