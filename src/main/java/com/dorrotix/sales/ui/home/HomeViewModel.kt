/*
 * Holds the home dashboard state in a single StateFlow that the screen observes, replacing it
 * through copy() so each change keeps the other fields. Each emission of the current salesman
 * stores that salesman and triggers a full dashboard reload, while the offline queue count is
 * mirrored as it changes. Dashboard loading, offline queue sync and GPS location sync each run in
 * viewModelScope and write their outcome back into the same state, with failures turned into empty
 * or default values rather than errors.
 */
package com.dorrotix.sales.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorrotix.sales.data.model.Metrics
import com.dorrotix.sales.data.repository.SalesRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(
    private val repository: SalesRepository
) : ViewModel() {

    /**
     * Only this class writes the state; uiState exposes it read-only.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        // Observe current salesman data
        viewModelScope.launch {
            // Every salesman emission, including the first, reloads the dashboard, so the shown
            // data follows whoever is current.
            repository.currentSalesman.collect { salesman ->
                _uiState.value = _uiState.value.copy(salesman = salesman)
                loadDashboardData()
            }
        }

        // Observe offline sync queue count
        viewModelScope.launch {
            repository.offlineQueueCount.collect { count ->
                _uiState.value = _uiState.value.copy(offlineQueueCount = count)
            }
        }
    }

    fun loadDashboardData() {
        viewModelScope.launch {
            // errorMessage is cleared here and never set by this method; failed calls appear as
            // empty lists or a default Metrics instead.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            
            val activitiesResult = repository.getSalesmanActivities(100)
            val metricsResult = repository.getMetrics()
            // The calls run one after another; announcements, prospects, leaderboard and warnings
            // are guarded by try/catch, while activities, metrics and customers rely on their
            // Result to carry a failure.
            val announcements = try { repository.getAnnouncements() } catch (e: Exception) { emptyList() }
            val customers = repository.getCustomers().getOrElse { emptyList() }
            val prospects = try { repository.getProspects() } catch (e: Exception) { emptyList() }
            val leaderboard = try { repository.getLeaderboard() } catch (e: Exception) { emptyList() }
            val warningsResult = try { repository.getWarnings() } catch (e: Exception) { Result.success(emptyList()) }
            // Only unread warnings become activeWarnings.
            val warnings = warningsResult.getOrElse { emptyList() }.filter { !it.isRead }

            _uiState.value = _uiState.value.copy(
                isLoading = false,
                metrics = metricsResult.getOrDefault(Metrics()),
                recentActivities = activitiesResult.getOrDefault(emptyList()),
                customers = customers,
                prospects = prospects,
                announcements = announcements,
                activeWarnings = warnings,
                leaderboard = leaderboard
            )
        }
    }

    fun syncOfflineQueue() {
        viewModelScope.launch {
            val result = repository.syncOfflineQueue()
            // A failed sync or a count of zero leaves the state untouched, so no message appears
            // and no reload runs.
            result.onSuccess { count ->
                if (count > 0) {
                    _uiState.value = _uiState.value.copy(
                        syncSuccessMessage = "Berhasil mensinkronkan $count aktivitas ke server!"
                    )
                    loadDashboardData() // reload dashboard data
                }
            }
        }
    }

    fun clearSyncMessage() {
        _uiState.value = _uiState.value.copy(syncSuccessMessage = null)
    }

    fun syncCurrentLocation(latitude: Double, longitude: Double, accuracy: Float, batteryLevel: Int? = null, locName: String = "") {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isGpsSyncing = true)
            val result = repository.sendLocationUpdate(latitude, longitude, accuracy, locName, batteryLevel)
            
            // The timestamp is taken after the send returns and is formatted in the device's
            // default locale.
            val nowStr = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
            val batteryText = if (batteryLevel != null) " • Bat: $batteryLevel%" else ""
            
            // An HTTP error comes back as success(false): only a true result counts as online.
            if (result.getOrNull() == true) {
                _uiState.value = _uiState.value.copy(
                    isGpsSyncing = false,
                    lastGpsSyncText = "Tersinkronisasi pk $nowStr$batteryText (±${accuracy.toInt()}m)",
                    gpsSyncSuccess = true
                )
            }
            // Otherwise the message marks the fix as kept locally, and gpsSyncSuccess becomes false.
            else {
                _uiState.value = _uiState.value.copy(
                    isGpsSyncing = false,
                    lastGpsSyncText = "Sync pk $nowStr lokal$batteryText",
                    gpsSyncSuccess = false
                )
            }
        }
    }
}
