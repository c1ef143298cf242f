/*
 * Shows the product catalogue: a search box with category chips on top, a progress bar while
 * loading, and one card per product below. All data comes from the view model's uiState. Typing
 * and chip taps go back to setSearchQuery and setCategory, which reload the list and push a new
 * state that recomposes the screen.
 */
package com.dorrotix.sales.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorrotix.sales.data.model.Product
import com.dorrotix.sales.ui.components.SearchWithChips
import com.dorrotix.sales.ui.theme.CanvasBg
import com.dorrotix.sales.ui.theme.IktBrandPrimary
import com.dorrotix.sales.ui.theme.IktTextDark
import com.dorrotix.sales.ui.theme.SurfaceCard
import com.dorrotix.sales.ui.theme.TextMuted

import java.text.NumberFormat
import java.util.Locale

/**
 * The first entry matches the view model's default selectedCategory and is the value it treats as
 * no filter, so it must stay spelled "Semua".
 */
private val productCategories = listOf("Semua", "Sapi", "Kambing", "Ayam")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductCatalogScreen(viewModel: ProductCatalogViewModel, onBack: () -> Unit) {
    val uiState by viewModel.uiState.collectAsState()
    // A new result list starts at its top; keyed rows would otherwise keep the old scroll item.
    val listState = rememberLazyListState()
    // Restarts only when the new list differs by equals, so a reload that returns the same
    // products keeps the current scroll position.
    LaunchedEffect(uiState.products) { listState.scrollToItem(0) }
    Scaffold(
        containerColor = CanvasBg,
        topBar = {
            TopAppBar(
                title = { Text("Katalog Produk", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = "Kembali") }
                },
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            SearchWithChips(uiState.searchQuery, viewModel::setSearchQuery, "Cari produk...", productCategories, uiState.selectedCategory, viewModel::setCategory)
            // The bar sits above the list while a load runs, and the old products stay visible
            // under it until the new list arrives.
            if (uiState.isLoading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxSize()) {
                // The empty message waits until loading ends, so a first load still in flight
                // shows only the bar and not a false "not found".
                if (!uiState.isLoading && uiState.products.isEmpty()) {
                    item { Text("Produk tidak ditemukan", color = TextMuted, modifier = Modifier.padding(16.dp)) }
                }
                // Keys are product ids, so ids must be unique within one list; LazyColumn throws
                // on a duplicate key.
                items(uiState.products, key = { it.id }) { ProductCard(it) }
            }
        }
    }
}

@Composable
private fun ProductCard(product: Product) {
    // Grouping follows the Indonesian locale, so a price of 1500000 is shown as 1.500.000.
    val price = NumberFormat.getNumberInstance(Locale("in", "ID")).format(product.price)
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = SurfaceCard),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(product.name, fontWeight = FontWeight.Bold, color = IktTextDark)
            Text("${product.code} • ${product.category}", fontSize = 12.sp, color = TextMuted)
            Text("Rp $price / ${product.unit}", fontWeight = FontWeight.SemiBold, color = IktBrandPrimary)
            Text("Stok: ${product.stock} ${product.unit} • Min. order ${product.minOrder} ${product.unit}", fontSize = 12.sp, color = TextMuted)
            // The description line is left out when blank, so cards differ in height.
            if (product.description.isNotBlank()) Text(product.description, fontSize = 12.sp, color = TextMuted)
        }
    }
}
