/*
 * Loads the current salesman and the ranking from the repository, finds the salesman's own row in
 * that ranking, and publishes each step as a new immutable state through a read-only flow that
 * only this class can write.
 */
package com.dorrotix.sales.ui.leaderboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorrotix.sales.data.repository.SalesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LeaderboardViewModel(
    private val repository: SalesRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(LeaderboardUiState())
    val uiState: StateFlow<LeaderboardUiState> = _uiState.asStateFlow()

    init {
        // Starts the first load as soon as the ViewModel is created; the screen can call
        // loadLeaderboard again to reload.
        loadLeaderboard()
    }

    fun loadLeaderboard() {
        viewModelScope.launch {
            // Clearing error here hides an earlier message while a retry is loading.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val currentSalesman = repository.getCurrentSalesman()
                val leaderboard = repository.getLeaderboard()
                // Match by id, then by name; a salesman missing from the ranking has no entry
                val myEntry = leaderboard.firstOrNull {
                    // firstOrNull takes the first row where either test holds, so if names repeat,
                    // the earlier row in the list wins.
                    currentSalesman?.id == it.salesId ||
                        it.salesName.equals(currentSalesman?.name, ignoreCase = true)
                }
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        leaderboard = leaderboard,
                        currentSalesman = currentSalesman,
                        myEntry = myEntry
                    )
                }
            } catch (e: Exception) {
                // copy keeps the previous leaderboard and entry, so a failed reload changes only
                // the loading flag and the message, and localizedMessage may be null.
                _uiState.update { it.copy(isLoading = false, error = e.localizedMessage) }
            }
        }
    }
}
