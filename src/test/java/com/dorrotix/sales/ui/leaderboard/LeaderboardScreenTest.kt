package com.dorrotix.sales.ui.leaderboard

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorrotix.sales.StubRule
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

    private var backs = 0

    private fun show(repo: SalesRepository) =
        compose.setContent { LeaderboardScreen(LeaderboardViewModel(repo), onBack = { backs++ }) }

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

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
        assertEquals(1, backs)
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
