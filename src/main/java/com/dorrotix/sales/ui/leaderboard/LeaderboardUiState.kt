/*
 * Holds everything the leaderboard screen shows in one immutable value, where the defaults mean
 * nothing is loaded yet and there is no error.
 */
package com.dorrotix.sales.ui.leaderboard

import com.dorrotix.sales.data.model.LeaderboardEntry
import com.dorrotix.sales.data.model.Salesman

data class LeaderboardUiState(
    val isLoading: Boolean = false,
    val leaderboard: List<LeaderboardEntry> = emptyList(),
    val currentSalesman: Salesman? = null,
    val myEntry: LeaderboardEntry? = null,
    val error: String? = null
)
