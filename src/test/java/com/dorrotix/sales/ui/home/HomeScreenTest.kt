/*
 * Tests the home dashboard against seeded stub data: the shown figures, navigation callbacks,
 * offline-queue sync, sending location and refusing mock fixes, location updates only while home
 * is composed, and the GPS-off dialog. `show` grants location permissions, marks no mock-location
 * app as selected, and turns GPS on or off with the network provider always off. It composes
 * `HomeScreen` only while `shown` is true, with each callback appending a tag to `nav`. `fix`
 * builds fixes that are each twenty minutes newer than the last, and `simulate` delivers them and
 * runs the main looper so listeners see them.
 */
package com.dorrotix.sales.ui.home

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorrotix.sales.StubRule
import com.dorrotix.sales.await
import com.dorrotix.sales.data.model.CreateActivityRequest
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.util.DateTimeUtils
import com.dorrotix.sales.waitForText
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h4000dp")
class HomeScreenTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    /**
     * Tags appended by the HomeScreen callbacks, in click order, compared whole in the first test.
     */
    private val nav = mutableListOf<String>()
    /**
     * Setting this false removes HomeScreen from composition, which the location-updates test
     * uses.
     */
    private val shown = mutableStateOf(true)
    private val lm get() = stub.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Starts at the current time and moves forward 20 minutes with each `fix`, so every new fix is
     * newer than the one before.
     */
    private var clock = System.currentTimeMillis()

    private fun show(repo: SalesRepository, gpsOn: Boolean = true) {
        val app = stub.context as Application
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // No mock-location app chosen in developer options.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        shadowOf(lm).setLocationEnabled(gpsOn)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn)
        // With the network provider off, only GPS fixes can reach the screen.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        compose.setContent {
            if (shown.value) HomeScreen(
                repo, { nav += "activity" }, { id, name -> nav += "activity:$id:$name" }, { nav += "todo" },
                { nav += "customer:$it" }, { nav += "settings" }, { nav += "leaderboard" }, { nav += "chat" },
                { nav += "prospects" }
            )
        }
    }

    private fun fix(lat: Double, lng: Double, mock: Boolean = false) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; accuracy = 8f
        // Each fix adds 1,200,000 ms, so the second fix is 40 minutes after the start time.
        clock += 20 * 60_000L
        time = clock
        // Realtime is set ahead by the same clock converted to nanoseconds (milliseconds ×
        // 1,000,000), keeping each fix ahead of the previous one on both clocks.
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() + clock * 1_000_000
        isMock = mock
    }

    /** Feeds a fix to the location service; listeners run on the main looper. */
    private fun simulate(location: Location) {
        shadowOf(lm).simulateLocation(location)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun locations() = stub.backend.store.locations.map { it.get("latitude").asDouble }

    @Test
    fun dashboardShowsSalesmanMonthWeekAnnouncementsWarningAndNavigates() {
        show(stub.loggedIn("rina", "rina123"))
        compose.waitForText("35 Poin")
        compose.waitForText("Kunjungi Toko Daging Barokah")
        compose.waitForText("Stok Tenderloin Terbatas")
        compose.onNodeWithText("Rina Wijaya").assertExists()
        compose.onAllNodesWithText("Jakarta Selatan").onFirst().assertExists()
        val cal = DateTimeUtils.getWibCalendar()
        // Days left in the month, using the WIB calendar; for example, the 10th of a 31-day month
        // gives 21.
        val daysLeft = cal.getActualMaximum(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH)
        compose.onNodeWithText("Sisa $daysLeft hari lagi bulan ini").assertExists()
        // Targets: the sum of rina's customers' targets (250 + 500 + 150 kg), points from the leaderboard.
        compose.onNodeWithText("/ 900 kg", substring = true).assertExists()
        compose.onNodeWithText("35 / 1000 poin").assertExists()
        // Seeded week: one visit, one order, two prospects of rina.
        compose.onNodeWithText("4 aktivitas").assertExists()
        compose.onNodeWithText("Kunjungan 1").assertExists()
        compose.onNodeWithText("Prospek 2").assertExists()
        compose.onNodeWithText("Order 1").assertExists()
        compose.onNodeWithText("HIGH").assertExists()

        // Each click below appends one tag; "Piutang INV-0001" and the points badge are expected
        // to lead to chat and leaderboard.
        compose.onNodeWithText("Piutang INV-0001", substring = true).performClick()
        compose.onNodeWithText("35 Poin").performClick()
        compose.onNodeWithContentDescription("Pengaturan").performClick()
        compose.onNodeWithText("Peringkat").performClick()
        // The unmerged tree is searched because the label may be merged into its button's node.
        compose.onNodeWithText("Aktivitas Baru", useUnmergedTree = true).performClick()
        compose.onNodeWithText("Rute Hari Ini").performClick()
        compose.onNodeWithText("Resto Sumber Rasa").performClick()
        compose.onNodeWithText("Kunjungi Resto Sumber Rasa").performClick()
        assertEquals(
            listOf("chat", "leaderboard", "settings", "leaderboard", "activity", "todo", "customer:1", "activity:1:Resto Sumber Rasa"),
            nav
        )
    }

    @Test
    fun offlineQueueSyncSendsQueuedActivityAndItCountsForTopCustomers() {
        val repo = stub.loggedIn("rina", "rina123")
        // With an unreachable server, submitting queues the activity locally.
        repo.setApiBaseUrl("http://127.0.0.2:9/") // server down: the activity is queued
        runBlocking { repo.submitActivity(CreateActivityRequest(salesId = 2, customerId = 5, clientName = "Toko Daging Barokah", activityType = "order", meatWeightKg = 12.0)) }
        // Back to the real backend before the screen appears, so the sync can succeed.
        repo.setApiBaseUrl(stub.backend.baseUrl)
        show(repo)
        compose.waitForText("1 aktivitas belum terkirim")
        compose.onNodeWithText("Sinkronkan").performClick()
        compose.waitForText("0 aktivitas belum terkirim")
        // Exactly one copy reached the server, so the sync did not send it twice.
        assertEquals(1, stub.backend.store.activities.count { it.get("client_name").asString == "Toko Daging Barokah" })
        // After the reload the synced order leads this month's top customers.
        compose.waitForText("12.0 kg")
        // The synced 12 kg order now ranks first among this month's top customers.
        compose.onNodeWithText("#1").assertExists()
    }

    @Test
    fun sendLocationNowReachesServerReportsServerErrorAndRefusesMockFix() {
        val repo = stub.loggedIn("rina", "rina123")
        // Delivered before the screen shows, so it becomes the last known fix.
        simulate(fix(-6.2, 106.8))
        show(repo)
        compose.await { locations().size == 1 } // the last fix, sent as updates start
        compose.onNodeWithText("Kirim Lokasi Sekarang").performClick()
        compose.await { locations().size == 2 }
        compose.waitForText("Tersinkronisasi pk", substring = true)

        // The server answers an error: the sync is reported as kept locally, not as online.
        stub.backend.store.salesmen.removeIf { it.get("id").asInt == 2 }
        compose.onNodeWithText("Kirim Lokasi Sekarang").performClick()
        compose.waitForText("lokal", substring = true)

        // A mocked last fix is never sent and raises the fake-GPS warning.
        simulate(fix(-6.3, 106.9, mock = true))
        compose.onNodeWithText("Kirim Lokasi Sekarang").performClick()
        compose.waitForText("Fake GPS Terdeteksi")
        // The mocked fix added no record, so the count stays at two.
        assertEquals(2, locations().size)
    }

    @Test
    fun locationUpdatesReportNewFixesWhileHomeIsShownOnly() {
        show(stub.loggedIn("rina", "rina123"))
        // Lets the screen register for updates before the first fix arrives.
        compose.waitForIdle()
        simulate(fix(-6.25, 106.85))
        compose.await { locations() == listOf(-6.25) }
        // Removing HomeScreen from composition should stop its location updates.
        shown.value = false
        compose.waitForIdle()
        simulate(fix(-6.4, 107.0))
        compose.waitForIdle()
        // The fix after removal was never sent.
        assertEquals(listOf(-6.25), locations())
    }

    @Test
    fun gpsOffShowsDialogWhoseActionOpensLocationSettings() {
        // With location and GPS off, the dashboard should raise its GPS dialog.
        show(stub.loggedIn("rina", "rina123"), gpsOn = false)
        compose.waitForText("GPS Belum Aktif")
        compose.onNodeWithText("Buka Pengaturan").performClick()
        val started = shadowOf(stub.context as Application).nextStartedActivity
        // The dialog's action starts the system location-source settings screen.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.action)
        // Taking the action also dismisses the dialog.
        compose.onNodeWithText("GPS Belum Aktif").assertDoesNotExist()
    }
}
