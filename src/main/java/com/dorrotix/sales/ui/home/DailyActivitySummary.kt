package com.dorrotix.sales.ui.home

// ─── Data Classes ─────────────────────────────────────────────────────────────

data class DailyActivitySummary(
    val dayLabel: String,
    val dayNum: String,
    val visitCount: Int,
    val leadsCount: Int,
    val closingCount: Int
)
