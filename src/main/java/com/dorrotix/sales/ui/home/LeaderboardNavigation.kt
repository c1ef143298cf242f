/*
 * Wraps a navigation callback as a function object whose invocation just forwards to it.
 */
package com.dorrotix.sales.ui.home

class LeaderboardNavigation(private val onNavigateToLeaderboard: () -> Unit) : () -> Unit {
    override fun invoke() {
        onNavigateToLeaderboard()
    }
}
