/*
 * Holds one immutable snapshot of the home screen's data: salesman, metrics, activities,
 * customers, prospects, announcements, warnings and leaderboard, plus loading, error,
 * offline-queue, sync and GPS-sync status.
 */
package com.dorrotix.sales.ui.home

import com.dorrotix.sales.data.model.ActivityItem
import com.dorrotix.sales.data.model.Announcement
import com.dorrotix.sales.data.model.ChatMessage
import com.dorrotix.sales.data.model.Customer
import com.dorrotix.sales.data.model.LeaderboardEntry
import com.dorrotix.sales.data.model.Metrics
import com.dorrotix.sales.data.model.Prospect
import com.dorrotix.sales.data.model.Salesman

/**
 * Every parameter has a default, so HomeUiState() means not loading, no salesman, empty lists, a
 * zero queue count and no messages. As a data class, its copy function returns a new state with
 * only chosen fields changed, and equality compares all fifteen fields.
 */
data class HomeUiState(
    val isLoading: Boolean = false,
    val salesman: Salesman? = null,
    val metrics: Metrics = Metrics(),
    val recentActivities: List<ActivityItem> = emptyList(),
    val customers: List<Customer> = emptyList(),
    val prospects: List<Prospect> = emptyList(),
    val announcements: List<Announcement> = emptyList(),
    val activeWarnings: List<ChatMessage> = emptyList(),
    val offlineQueueCount: Int = 0,
    val errorMessage: String? = null,
    val syncSuccessMessage: String? = null,
    val isGpsSyncing: Boolean = false,
    val lastGpsSyncText: String? = null,
    val gpsSyncSuccess: Boolean = false,
    val leaderboard: List<LeaderboardEntry> = emptyList()
)
