/*
 * Fetches leaderboard entries; an error status, a null body or a thrown exception all give an
 * empty list, the same as having no entries.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.model.LeaderboardEntry

suspend fun getLeaderboard(): List<LeaderboardEntry> {
    return try {
        val res = ApiClient.service.getLeaderboard()
        if (res.isSuccessful) res.body() ?: emptyList() else emptyList()
    } catch (e: Exception) {
        emptyList()
    }
}
