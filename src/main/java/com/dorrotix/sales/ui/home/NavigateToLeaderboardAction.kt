/*
 * Adapts a leaderboard navigation callback into a function object that forwards each call.
 */
package com.dorrotix.sales.ui.home

internal class NavigateToLeaderboardAction(
    private val onNavigateToLeaderboard: () -> Unit,
) : () -> Unit {
    override fun invoke() = onNavigateToLeaderboard()
}
