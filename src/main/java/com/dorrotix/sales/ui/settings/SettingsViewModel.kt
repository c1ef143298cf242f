/*
 * Backs a settings screen with one immutable state snapshot that is replaced through copy on every
 * change, so each write keeps the fields other writers set. On creation it starts two coroutines
 * that mirror the repository's current salesman and offline queue count into the state. User
 * actions, such as changing the API base URL, testing the connection, syncing the queue or
 * checking for updates, first set a busy flag and clear the old message. They then call the
 * repository or API service and write a result message back. Logout bypasses the state entirely.
 */
package com.dorrotix.sales.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.repository.SalesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(private val repository: SalesRepository) : ViewModel() {

    /**
     * Only this class writes the state; the screen sees the read-only view below.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Each salesman emission also re-reads the API base URL from the repository, so the
            // shown URL is refreshed whenever the salesman changes.
            repository.currentSalesman.collect { salesman ->
                _uiState.value = _uiState.value.copy(
                    currentSalesman = salesman,
                    apiBaseUrl = repository.getApiBaseUrl()
                )
            }
        }

        viewModelScope.launch {
            repository.offlineQueueCount.collect { count ->
                _uiState.value = _uiState.value.copy(offlineQueueCount = count)
            }
        }
    }

    /**
     * The state is updated before the repository, so the field reflects the typed value
     * immediately.
     */
    fun setApiBaseUrl(url: String) {
        _uiState.value = _uiState.value.copy(apiBaseUrl = url)
        repository.setApiBaseUrl(url)
    }

    fun testConnection() {
        viewModelScope.launch {
            // The previous status is cleared so an old result is not shown while a new test runs.
            _uiState.value = _uiState.value.copy(isTestingConnection = true, connectionStatus = null)
            try {
                val response = ApiClient.getService().checkHealth()
                // Any unsuccessful HTTP code lands in the else branch; a 503, for example, yields
                // "Server merespon 503".
                if (response.isSuccessful) {
                    _uiState.value = _uiState.value.copy(
                        isTestingConnection = false,
                        connectionStatus = "Terkoneksi ke Backend Distributor Daging (Status 200 OK)"
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        isTestingConnection = false,
                        connectionStatus = "Gagal terhubung: Server merespon ${response.code()}"
                    )
                }
            } catch (e: Exception) {
                // Thrown errors such as an unreachable host end the test the same way, using the
                // exception's message.
                _uiState.value = _uiState.value.copy(
                    isTestingConnection = false,
                    connectionStatus = "Gagal terhubung: ${e.localizedMessage}"
                )
            }
        }
    }

    fun syncQueueNow() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSyncing = true, syncResult = null)
            val result = repository.syncOfflineQueue()
            // Result holds either a value or a failure, so exactly one of the two branches updates
            // the state. The repository reports unsent items as a success of 0, so a queue still
            // holding items after such a sync is reported as a failure.
            if (result.isSuccess) {
                // This cannot throw here, because the branch runs only after isSuccess was
                // checked.
                val count = result.getOrThrow()
                // With count 3 the message reports 3 synced items. With count 0 and 2 items still
                // queued it reports failure. With count 0 and an empty queue it reports that
                // nothing is left.
                _uiState.value = _uiState.value.copy(
                    isSyncing = false,
                    syncResult = if (count > 0) "Berhasil mensinkronkan $count aktivitas!" else if (repository.offlineQueueCount.value > 0) "Gagal sinkronisasi antrean." else "Tidak ada antrean offline tersisa."
                )
            }
            result.onFailure {
                _uiState.value = _uiState.value.copy(
                    isSyncing = false,
                    syncResult = "Gagal sinkronisasi antrean."
                )
            }
        }
    }

    /**
     * An update is offered only when the server's versionCode is strictly greater. For example,
     * server 7 against current 6 sets updateInfo, while 6 against 6 shows the up-to-date message.
     */
    fun checkForUpdates(currentVersionCode: Int) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isCheckingUpdate = true, updateMessage = null)
            val result = repository.checkAppUpdate()
            if (result.isSuccess) {
                val info = result.getOrNull()
                if (info != null && info.versionCode > currentVersionCode) {
                    _uiState.value = _uiState.value.copy(
                        isCheckingUpdate = false,
                        updateInfo = info,
                        updateMessage = null
                    )
                } else {
                    // If the repository returned no info, the message shows "1.0.0" in place of a
                    // server version name.
                    _uiState.value = _uiState.value.copy(
                        isCheckingUpdate = false,
                        updateInfo = null,
                        updateMessage = "Aplikasi Anda sudah versi terbaru (${info?.versionName ?: "1.0.0"})."
                    )
                }
            }
            // When the exception has no message, "Koneksi gagal" is shown instead.
            result.onFailure { e ->
                _uiState.value = _uiState.value.copy(
                    isCheckingUpdate = false,
                    updateInfo = null,
                    updateMessage = "Gagal memeriksa pembaruan: ${e.localizedMessage ?: "Koneksi gagal"}"
                )
            }
        }
    }

    fun clearUpdateMessage() {
        _uiState.value = _uiState.value.copy(updateMessage = null)
    }

    /**
     * This clears only the update offer; updateMessage is cleared separately by
     * clearUpdateMessage.
     */
    fun dismissUpdateDialog() {
        _uiState.value = _uiState.value.copy(updateInfo = null)
    }

    /**
     * The callback runs synchronously right after repository.logout returns, not inside a
     * coroutine.
     */
    fun logout(onLogoutSuccess: () -> Unit) {
        repository.logout()
        onLogoutSuccess()
    }
}
