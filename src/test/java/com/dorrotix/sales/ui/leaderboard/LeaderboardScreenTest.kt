/*
 * Drives the leaderboard destination inside a real NavHost under Robolectric, signed in as
 * different seeded users against the backend behind the StubRule field. Each test builds its
 * content with show, which starts on a placeholder route and navigates forward once, so the back
 * arrow has a screen to return to. The tests then wait for texts, count how often they occur and
 * click.
 */
package com.dorrotix.sales.ui.leaderboard

import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dorrotix.sales.StubRule
import com.dorrotix.sales.await
import com.dorrotix.sales.countText
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.navigation.LeaderboardDestination
import com.dorrotix.sales.ui.navigation.Screen
import com.dorrotix.sales.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LeaderboardScreenTest {
    @get:Rule val stub = StubRule()
    @get:Rule val compose = createComposeRule()

    /** The leaderboard as the app routes it, opened from a screen behind it. */
    private fun show(repo: SalesRepository) = compose.setContent {
        val nav = rememberNavController()
        // Kept outside NavHost so it survives route changes. LaunchedEffect restarts when the
        // placeholder route is composed again after going back. Without this flag it would push
        // the leaderboard again, and the final BEHIND wait of the first test would never pass.
        val opened = remember { mutableStateOf(false) }
        NavHost(nav, startDestination = "behind") {
            composable("behind") {
                Text("BEHIND")
                LaunchedEffect(Unit) { if (!opened.value) nav.navigate(Screen.Leaderboard.route).also { opened.value = true } }
            }
            composable(Screen.Leaderboard.route) { LeaderboardDestination(repo, nav)(this, it) }
        }
    }

    // Seed ranking: Rina 35 points (#1), Budi 10 points (#2).
    @Test fun showsRankingAndOwnRank() {
        show(stub.loggedIn("budi", "budi123"))
        compose.waitForText("Peringkat Anda")
        compose.onNodeWithText("Rina Wijaya").assertExists()
        compose.onNodeWithText("35 poin").assertExists()
        // Budi is expected twice: once as his row in the ranking and once in the own-rank section.
        // His rank "#2" is expected twice for the same reason.
        assertEquals(2, compose.countText("Budi Santoso"))
        assertEquals(2, compose.countText("#2"))
        compose.onNodeWithContentDescription("Kembali").performClick()
        compose.waitForText("BEHIND")
    }

    @Test fun userMissingFromRankingHasNoOwnRank() {
        show(stub.loggedIn("manager", "manager123"))
        compose.waitForText("Rina Wijaya")
        assertEquals(0, compose.countText("Peringkat Anda"))
        // The manager account has no place in the ranking, so the own-rank section is absent and
        // Rina's name appears only once, in her list row.
        assertEquals(1, compose.countText("Rina Wijaya"))
    }

    @Test fun unreachableServerOffersRetry() {
        val repo = stub.loggedIn("budi", "budi123")
        // The base URL is made unreachable before the screen loads, so the first fetch fails and
        // the retry button appears. The backend URL is restored before the retry click, which
        // shows that retry fetches again instead of keeping the failed result.
        repo.setApiBaseUrl("http://127.0.0.2:9/")
        show(repo)
        compose.waitForText("Coba Lagi")
        repo.setApiBaseUrl(stub.backend.baseUrl)
        compose.onNodeWithText("Coba Lagi").performClick()
        compose.waitForText("Peringkat Anda")
    }
}
