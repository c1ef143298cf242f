package com.dorrotix.sales

import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.dorrotix.sales.util.NotificationHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app as a user starts it: MainActivity launched against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class AppFlowTest {
    private val stub = StubRule()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    private fun launch(intent: Intent = Intent(stub.context, MainActivity::class.java)): ActivityScenario<MainActivity> {
        shadowOf(stub.context as Application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        return ActivityScenario.launch(intent)
    }

    private fun waitText(text: String) =
        compose.await { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: String) {
        waitText(text)
        val node = compose.onNodeWithText(text)
        runCatching { node.performScrollTo() } // dialogs don't scroll
        node.performClick()
    }

    private fun logIn(username: String, password: String) {
        waitText("Masuk Akun")
        compose.onNodeWithText("Username / NIP / Kode").performTextReplacement(username)
        compose.onNodeWithText("Kata Sandi").performTextReplacement(password)
        tap("Masuk")
    }

    private fun back(scenario: ActivityScenario<MainActivity>) =
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test fun logInVisitScreensAndLogOut() {
        launch().use { scenario ->
            logIn("rina", "rina123")
            waitText("Rina Wijaya")
            tap("Rute Hari Ini")
            waitText("To-Do List")
            back(scenario)
            tap("Resto Sumber Rasa")
            waitText("Cari pelanggan...")
            back(scenario)
            waitText("Rina Wijaya")
            compose.onNodeWithContentDescription("Pengaturan").performClick()
            tap("Keluar dari akun")
            tap("Ya, Keluar")
            waitText("Masuk Akun")
            assertFalse(stub.repository().isLoggedIn())
            back(scenario) // Back leaves the app instead of returning to Home
            compose.waitForIdle()
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test fun savedSessionStartsAtHome() {
        stub.loggedIn()
        launch().use { waitText("Rina Wijaya") }
    }

    @Test fun managerLogInOpensLeaderboard() {
        launch().use {
            logIn("manager", "manager123")
            waitText("Leaderboard")
        }
    }

    @Test fun openChatIntentOpensChat() {
        stub.loggedIn()
        launch(Intent(stub.context, MainActivity::class.java).setAction(NotificationHelper.ACTION_OPEN_CHAT)).use {
            waitText("Tulis pesan...")
        }
    }
}
