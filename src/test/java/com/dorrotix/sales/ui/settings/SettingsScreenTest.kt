/*
 * Runs the settings route inside a NavHost whose only other route is a bare LOGIN text, so
 * sign-out shows up as navigation. show signs in as rina by default and waits for her name before
 * returning the repository, so tests start on a loaded screen. Location checks drive Robolectric's
 * permission and LocationManager shadows. Update checks read intents from the application shadow
 * and the downloaded file from external storage. Sync and update-check tests switch the
 * repository's base URL between an unreachable server and the backend to cover both failure and
 * success.
 */
package com.dorrotix.sales.ui.settings

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dorrotix.sales.StubRule
import com.dorrotix.sales.await
import com.dorrotix.sales.data.model.CreateActivityRequest
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.stub.StubStore
import com.dorrotix.sales.ui.navigation.Screen
import com.dorrotix.sales.ui.navigation.SettingsRouteContent
import com.dorrotix.sales.waitForText
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val stub = StubRule()
    @get:Rule val compose = createComposeRule()
    private val app get() = stub.context as Application

    /** Settings as the app routes it, with Login behind sign-out. */
    private fun show(repo: SalesRepository = stub.loggedIn("rina", "rina123")): SalesRepository {
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Settings.route) {
                composable(Screen.Settings.route) { SettingsRouteContent(repo, nav)(this, it) }
                composable(Screen.Login.route) { Text("LOGIN") }
            }
        }
        compose.waitForText("Rina Wijaya")
        return repo
    }

    /**
     * Scrolls first because targets lower on the page may be off screen. performScrollTo needs a
     * scrollable ancestor, which is why dialog buttons go through tap.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** Dialog buttons (no scroll container). */
    private fun tap(text: String) = compose.waitForText(text).also { compose.onNodeWithText(text).performClick() }

    @Test fun accountAndLiveGpsFixAreShownAndFusedFailureIsReported() {
        // The permission grant and the enabled GPS provider are set before show, and the
        // permission row is then expected to read Diberikan ✓.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        show()
        for (t in listOf("rina@mail.example", "HORECA", "sales", "Diberikan ✓", "Versi 0.1.0 (Build 1)")) compose.onNodeWithText(t).assertExists()
        click("Aktifkan Izin / Sinkronisasi GPS HP")
        // Location speed is in metres per second, so 5 is expected as 18.0 km/h (5 × 3.6).
        // Altitude, bearing and the provider name are expected next to the coordinates.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -6.25; longitude = 106.8; accuracy = 4f; speed = 5f; altitude = 30.0; bearing = 90f
            time = System.currentTimeMillis()
        })
        for (t in listOf("-6.25, 106.8", "18.0 km/h", "30.0m", "90.0°", "gps")) compose.waitForText(t)
        // The fused provider's device service is absent here: the screen stays and says so.
        click("Force Get Current Location")
        compose.waitForText("[System] Lokasi gagal", substring = true)
        compose.onNodeWithText("Rina Wijaya").assertExists()
    }

    @Test fun syncSendsTheQueueAndReportsAFailedSyncAsFailed() {
        val repo = stub.loggedIn("rina", "rina123")
        repo.setApiBaseUrl("http://127.0.0.2:9/")
        // Both activities are submitted while the server is unreachable. runBlocking is needed
        // because submitActivity suspends.
        repeat(2) { runBlocking { repo.submitActivity(CreateActivityRequest(salesId = 2, clientName = "Toko Antre", activityType = "visit")) } }
        show(repo)
        click("Sinkronisasi")
        compose.waitForText("Gagal sinkronisasi antrean.")
        // The failed sync must keep both queued. After the URL is restored, the second sync sends
        // both and the count drops to zero. The backend must then hold exactly two Toko Antre
        // activities, so neither was sent twice.
        compose.onNodeWithText("2 Log Belum Terkirim").assertExists()

        repo.setApiBaseUrl(stub.backend.baseUrl)
        click("Sinkronisasi")
        compose.waitForText("Berhasil mensinkronkan 2 aktivitas!")
        compose.waitForText("0 Log Belum Terkirim")
        assertEquals(2, stub.backend.store.activities.count { it.get("client_name").asString == "Toko Antre" })
    }

    @Test fun newerVersionIsDownloadedCheckedAndHandedToTheInstaller() {
        show()
        click("Cek Update")
        // The backend offers 0.2.0 (Build 2), newer than the installed 0.1.0 (Build 1), so the
        // update dialog shows it with its notes.
        compose.waitForText("Versi 0.2.0 (Build 2)")
        compose.onNodeWithText("Perbaikan sinkronisasi rute dan chat.").assertExists()
        tap("Unduh & Pasang")
        compose.await { shadowOf(app).peekNextStartedActivity() != null }
        // The installer intent must be ACTION_VIEW with the APK MIME type. It must carry a content
        // URI from the app's FileProvider authority with read permission granted, because without
        // that grant another app cannot open a file the app shares through FileProvider.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("com.dorrotix.sales.fileprovider", intent.data!!.authority)
        // The download must be saved in the app's external Downloads directory as
        // update-0.2.0.apk. Its SHA-256 must equal the one announced in the version record.
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update-0.2.0.apk")
        assertEquals(stub.backend.store.appVersions[0].get("sha256").asString, StubStore.sha256Hex(file.readBytes()))
    }

    @Test fun checksumMismatchNeverReachesTheInstaller() {
        // The announced checksum is overwritten so it differs from the download's hash.
        // Verification must fail and no activity may be started.
        stub.backend.store.appVersions[0].addProperty("sha256", "0".repeat(64))
        show()
        click("Cek Update")
        tap("Unduh & Pasang")
        compose.waitForText("tidak cocok", substring = true)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test fun noNewerVersionSaysUpToDateAndServerDownSaysSo() {
        // The offered version is set to the installed one (code 1, 0.1.0), so the check reports up
        // to date and shows no update dialog. An unreachable URL then yields the check-failure
        // message.
        stub.backend.store.appVersions[0].apply { addProperty("version_code", 1); addProperty("version_name", "0.1.0") }
        val repo = show()
        click("Cek Update")
        compose.waitForText("Aplikasi Anda sudah versi terbaru (0.1.0).")
        compose.onNodeWithText("Pembaruan Tersedia").assertDoesNotExist()
        repo.setApiBaseUrl("http://127.0.0.2:9/")
        click("Cek Update")
        compose.waitForText("Gagal memeriksa pembaruan", substring = true)
    }

    @Test fun logoutClearsTheSessionAndLeavesForLogin() {
        val repo = show()
        click("Keluar dari akun")
        tap("Ya, Keluar")
        compose.waitForText("LOGIN")
        assertFalse(repo.isLoggedIn())
        // A new SalesRepository on the same application must also report no session, so logout
        // cleared the persisted session, not only in-memory state.
        assertFalse(SalesRepository(app).isLoggedIn())
    }
}
