package com.dorrotix.sales.ui.home

// No-op default callback for the home screen.
internal val onSaleSubmitted: (quantity: Int, method: String, notes: String) -> Unit = { _, _, _ -> }
