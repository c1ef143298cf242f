/*
 * Holds immutable settings-screen state: salesman, API URL, offline queue count, and progress
 * flags with result messages for connection tests, syncing and update checks.
 */
package com.dorrotix.sales.ui.settings

import com.dorrotix.sales.data.model.AppVersionInfo
import com.dorrotix.sales.data.model.Salesman

/**
 * Every field has a default, so a no-argument instance is idle, with no salesman, an empty URL and
 * zero queued items.
 */
data class SettingsUiState(
    val currentSalesman: Salesman? = null,
    val apiBaseUrl: String = "",
    val offlineQueueCount: Int = 0,
    val connectionStatus: String? = null,
    val isTestingConnection: Boolean = false,
    val isSyncing: Boolean = false,
    val syncResult: String? = null,
    val isCheckingUpdate: Boolean = false,
    val updateInfo: AppVersionInfo? = null,
    val updateMessage: String? = null
)
