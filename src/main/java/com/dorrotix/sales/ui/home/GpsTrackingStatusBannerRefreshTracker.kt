package com.dorrotix.sales.ui.home

// No-op default callback for the GPS tracking status banner.
internal val onRefreshTracker: () -> Unit = {}
