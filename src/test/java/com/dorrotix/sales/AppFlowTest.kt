/*
 * Runs MainActivity end to end under Robolectric against the backend replacement, driving it the
 * way a user would through text and content descriptions. StubRule starts the backend and writes
 * its URL into the app settings before the compose rule and the activity start. Helpers wait for
 * text and then tap, log in through the form, read the monthly volume from Home, and send system
 * back through the dispatcher. Each test launches its own activity, and some first log in through
 * the repository so the app starts with a saved session.
 */
package com.dorrotix.sales

import android.Manifest
import android.app.Application
import android.app.AppOpsManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Process
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.dorrotix.sales.stub.int
import com.dorrotix.sales.stub.str
import com.dorrotix.sales.util.NotificationHelper
import org.junit.Assert.assertEquals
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
    /**
     * Outer rule, so the backend is up before the compose rule starts and is stopped only after it
     * ends.
     */
    private val stub = StubRule()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * Permissions are granted before launch, so no system permission prompt gets in the way of the
     * flow.
     */
    private fun launch(intent: Intent = Intent(stub.context, MainActivity::class.java)): ActivityScenario<MainActivity> {
        shadowOf(stub.context as Application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        return ActivityScenario.launch(intent)
    }

    /**
     * Waits first, because the screen loads from the backend in the background and the node may
     * not exist yet.
     */
    private fun tap(text: String) {
        compose.waitForText(text)
        val node = compose.onNodeWithText(text)
        // Scrolling brings list items into view. The failure from a node outside any scrollable
        // container is ignored so the click still happens.
        runCatching { node.performScrollTo() } // dialogs don't scroll
        node.performClick()
    }

    /**
     * Replacing the text instead of appending makes this work even when the fields already hold
     * text.
     */
    private fun logIn(username: String, password: String) {
        compose.waitForText("Masuk Akun")
        compose.onNodeWithText("Username / NIP / Kode").performTextReplacement(username)
        compose.onNodeWithText("Kata Sandi").performTextReplacement(password)
        tap("Masuk")
    }

    /** The month's volume on Home's "x / y kg" line. */
    private fun volumeKg(): Double = compose.onAllNodes(hasText(" / ", substring = true)).fetchSemanticsNodes()
        .flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }
        .first { it.text.endsWith(" kg") }.text.substringBefore(" /").toDouble()

    /**
     * Goes through the activity's back dispatcher, so the app's own back handling runs as on a
     * real back press.
     */
    private fun back(scenario: ActivityScenario<MainActivity>) =
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /**
     * Logs in, opens three screens from Home and comes back each time, then logs out from settings
     * and checks that back leaves the app.
     */
    @Test fun logInVisitScreensAndLogOut() {
        launch().use { scenario ->
            logIn("rina", "rina123")
            compose.waitForText("Rina Wijaya")
            tap("Rute Hari Ini")
            compose.waitForText("To-Do List")
            back(scenario)
            tap("Resto Sumber Rasa")
            compose.waitForText("Cari pelanggan...")
            back(scenario)
            tap("Prospek")
            compose.waitForText("Kedai Steak Mang Ujang")
            back(scenario)
            compose.waitForText("Rina Wijaya")
            compose.onNodeWithContentDescription("Pengaturan").performClick()
            tap("Keluar dari akun")
            tap("Ya, Keluar")
            compose.waitForText("Masuk Akun")
            // A new repository reads the stored session, so this checks that logout cleared it on
            // disk and not only in memory.
            assertFalse(stub.repository().isLoggedIn())
            back(scenario) // Back leaves the app instead of returning to Home
            compose.waitForIdle()
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }

    /**
     * Checks in at a route, saves the activity form, and checks that the backend moves the route
     * from in progress to completed and that Home's volume grows by the weight entered.
     */
    @Test fun routeCheckInOpensTheFormAndSavingCompletesTheRoute() {
        stub.loggedIn()
        // a device with no mock-location app chosen, and a GPS fix to check in with
        shadowOf(stub.context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), stub.context.packageName, AppOpsManager.MODE_ERRORED)
        // Turns the GPS provider on and gives it a fix stamped with the current time, for the
        // check-in and for the form's location button.
        val lm = shadowOf(stub.context.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.18; longitude = 106.84; time = System.currentTimeMillis() })
        // The backend writes routes on its own thread, so the status is read under the store's
        // lock.
        val route = { synchronized(stub.backend.store) { stub.backend.store.routes.first { it.int("id") == 2 }.str("status") } }
        launch().use { scenario ->
            compose.waitForText("Kunjungi Hotel Cempaka Indah") // the dashboard has loaded
            // Read before the visit, so the final check compares against this figure plus the
            // saved weight.
            val before = volumeKg()
            tap("Rute Hari Ini")
            tap("Hotel Cempaka Indah")
            tap("Check-in Sekarang")
            // Check-in marks the route before the form opens, so this status is expected before
            // the form is used.
            compose.await { route() == "in_progress" }
            compose.waitForText("Tagih INV-0002") // the route's purpose is prefilled
            tap("Ambil Lokasi GPS")
            // The field lies below the fold, so it is scrolled into view before typing 42.5.
            compose.onNodeWithText("Berat Daging (KG)").performScrollTo().performTextInput("42.5")
            tap("Simpan Aktivitas")
            // Saving the activity completes the route on the backend. The last stored activity
            // must belong to customer 2.
            compose.await { route() == "completed" }
            val saved = synchronized(stub.backend.store) { stub.backend.store.activities.last() }
            assertEquals(2, saved.int("customer_id"))
            compose.waitForText("To-Do List")
            back(scenario)
            // Polled, because Home reloads its figures in the background after coming back. For
            // example, 100.0 before the visit becomes 142.5.
            compose.await { volumeKg() == before + 42.5 } // Home, shown again, has reloaded its figures
        }
    }

    /**
     * A session saved by logging in through the repository is enough for the app to skip the login
     * form.
     */
    @Test fun savedSessionStartsAtHome() {
        stub.loggedIn()
        launch().use { compose.waitForText("Rina Wijaya") }
    }

    /**
     * Logging in with the manager role lands on the leaderboard instead of the salesman's Home.
     */
    @Test fun managerLogInOpensLeaderboard() {
        launch().use {
            logIn("manager", "manager123")
            compose.waitForText("Leaderboard")
        }
    }

    /**
     * The ACTION_OPEN_CHAT intent action takes a logged-in app straight to the chat input.
     */
    @Test fun openChatIntentOpensChat() {
        stub.loggedIn()
        launch(Intent(stub.context, MainActivity::class.java).setAction(NotificationHelper.ACTION_OPEN_CHAT)).use {
            compose.waitForText("Tulis pesan...")
        }
    }
}
