package com.dorrotix.sales.ui.leaderboard

import com.dorrotix.sales.await
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dorrotix.sales.StubRule
import com.dorrotix.sales.ui.navigation.LeaderboardDestination
import com.dorrotix.sales.ui.navigation.Screen
import com.dorrotix.sales.data.repository.SalesRepository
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
        val opened = remember { mutableStateOf(false) }
        NavHost(nav, startDestination = "behind") {
            composable("behind") {
                Text("BEHIND")
                LaunchedEffect(Unit) { if (!opened.value) nav.navigate(Screen.Leaderboard.route).also { opened.value = true } }
            }
            composable(Screen.Leaderboard.route) { LeaderboardDestination(repo, nav)(this, it) }
        }
    }

    private fun waitForText(text: String) =
        compose.await { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun count(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    // Seed ranking: Rina 35 points (#1), Budi 10 points (#2).
    @Test fun showsRankingAndOwnRank() {
        show(stub.loggedIn("budi", "budi123"))
        waitForText("Peringkat Anda")
        compose.onNodeWithText("Rina Wijaya").assertExists()
        compose.onNodeWithText("35 poin").assertExists()
        assertEquals(2, count("Budi Santoso"))
        assertEquals(2, count("#2"))
        compose.onNodeWithContentDescription("Kembali").performClick()
        waitForText("BEHIND")
    }

    @Test fun userMissingFromRankingHasNoOwnRank() {
        show(stub.loggedIn("manager", "manager123"))
        waitForText("Rina Wijaya")
        assertEquals(0, count("Peringkat Anda"))
        assertEquals(1, count("Rina Wijaya"))
    }

    @Test fun unreachableServerOffersRetry() {
        val repo = stub.loggedIn("budi", "budi123")
        repo.setApiBaseUrl("http://127.0.0.2:9/")
        show(repo)
        waitForText("Coba Lagi")
        repo.setApiBaseUrl(stub.backend.baseUrl)
        compose.onNodeWithText("Coba Lagi").performClick()
        waitForText("Peringkat Anda")
    }
}
