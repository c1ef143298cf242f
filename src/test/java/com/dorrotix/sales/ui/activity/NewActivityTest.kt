/*
 * Drives the new-activity form with Robolectric and Compose against the stub backend, then checks
 * what reached the backend's store, the offline queue file or the navigation state. `open` grants
 * location and camera permissions and logs in as rina. It then hosts the form behind a plain
 * "home" destination and swaps in `camera`, so photo capture writes a small JPEG instead of
 * starting a real camera. `fix` sets the device's GPS state; `until`, `click`, `type` and `saved`
 * wait on and drive the UI. A save counts as finished only once the store has grown and navigation
 * has popped back to home.
 */
package com.dorrotix.sales.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.Process
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.dorrotix.sales.StubRule
import com.dorrotix.sales.await
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.navigation.NewActivityRoute
import com.dorrotix.sales.ui.navigation.Screen
import com.dorrotix.sales.waitForText
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewActivityTest {
    /**
     * Order 0 makes the stub rule wrap the compose rule, so the stub is set up before the compose
     * rule starts and torn down after it ends.
     */
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    /**
     * A getter, so the context is read from the rule on each access instead of being captured when
     * the test instance is built.
     */
    private val app get() = stub.context as Application
    private val store get() = stub.backend.store
    /**
     * `open` assigns both of these; reading either before `open` has run throws the lateinit
     * error.
     */
    private lateinit var repo: SalesRepository
    private lateinit var nav: NavHostController

    /** Stands in for the device camera: the capture is a JPEG the test writes to the asked-for file. */
    private val camera = object : ActivityResultRegistry() {
        // Only a TakePicture launch writes a file: the input Uri's last path segment is used as a
        // file name directly under the cache directory and the launch reports RESULT_OK. This
        // requires the form to request a Uri for a file in that directory, and `!!` throws if the
        // Uri has no path segment. Any other contract is answered with RESULT_CANCELED and a null
        // intent.
        override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
            val shot = contract is ActivityResultContracts.TakePicture
            if (shot) File(app.cacheDir, (input as Uri).lastPathSegment!!).writeBytes(jpeg())
            dispatchResult(code, if (shot) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        }
    }

    /**
     * A 64×48 bitmap compressed at quality 90 gives a non-empty JPEG, which the first test needs
     * because it asserts the uploaded bytes are not empty.
     */
    private fun jpeg() = ByteArrayOutputStream().also {
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    private fun open(route: String = Screen.NewActivity.createRoute()) {
        // Permissions are granted before the content is composed, so the form's permission checks
        // pass without a system prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        repo = stub.loggedIn("rina", "rina123")
        compose.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
                override val activityResultRegistry = camera
            }) {
                // `nav` is only set during composition, so code that reads it has to run after
                // `setContent`, which is why the navigation below sits inside `runOnIdle`.
                nav = rememberNavController()
                NavHost(nav, startDestination = "home") {
                    composable("home") { Text("HOME") }
                    // Every form argument is a string defaulting to "", so a route that leaves
                    // some of them out still matches and those arguments read as empty.
                    composable(Screen.NewActivity.route, arguments = listOf("customerId", "clientName", "photoPath", "routeId",
                        "routeType", "targetPurpose", "plannedDate").map { navArgument(it) { type = NavType.StringType; defaultValue = "" } }
                    ) { NewActivityRoute(repo, nav)(this, it) }
                }
            }
        }
        // Navigating from "home" leaves home on the back stack under the form, so a successful
        // save that pops the form lands on "home", which is what `saved` waits for.
        compose.runOnIdle { nav.navigate(route) }
    }

    /**
     * Setting the mock-location app-op to MODE_ERRORED models a device with no mock-location app
     * selected. With `located = false` the GPS provider is switched on but reports no fix. With
     * `mock = true` the fix itself carries the mock flag.
     */
    private fun fix(mock: Boolean = false, located: Boolean = true) {
        // a device with no mock-location app chosen in the developer options
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A later call replaces the last fix; the second test uses this to turn a missing fix into
        // a mocked one.
        if (located) lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -6.2615; longitude = 106.8106; time = System.currentTimeMillis(); isMock = mock
        })
    }

    /** Waits while running what the view model's coroutines posted back to the main thread. */
    private fun until(condition: () -> Boolean) = compose.await { shadowOf(Looper.getMainLooper()).idle(); condition() }
    /**
     * `index` chooses among several nodes with the same text. The scroll is wrapped in runCatching
     * because nodes outside a scrollable container reject that action, and the click should still
     * go ahead.
     */
    private fun click(text: String, index: Int = 0) = compose.onAllNodesWithText(text)[index].apply { runCatching { performScrollTo() } }.performClick()
    /**
     * Unlike `click`, the scroll here is not guarded, so the labelled field must sit inside a
     * scrollable container.
     */
    private fun type(label: String, value: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(value)
    /**
     * Waits for both conditions together: the new activity stored and the form popped back to
     * home.
     */
    private fun saved(count: Int) = until { store.activities.size == count && nav.currentDestination?.route == "home" }

    @Test
    fun visitForCustomerPickedBySegmentAndSearchIsSavedWithGpsPhotoWeightAndResult() {
        open(); fix()
        val before = store.activities.size
        click("Pilih Outlet")
        compose.waitForText("Resto Sumber Rasa", substring = true)
        click("Meatshop") // segment chip (the rows' segment badges come after it)
        // With the Meatshop segment chosen, the restaurant outlet drops out of the picker.
        compose.onAllNodesWithText("Resto Sumber Rasa").assertCountEquals(0)
        click("Semua")
        // Matching only the text field inside the dialog keeps the form's own text fields from
        // being picked.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Barokah")
        compose.onAllNodesWithText("Resto Sumber Rasa").assertCountEquals(0)
        click("Toko Daging Barokah")
        click("Visit")
        click("Ambil Lokasi GPS")
        // Waits until a location record from sales id 2, the id the later tests expect for rina,
        // has reached the store.
        until { store.locations.any { it.get("sales_id").asInt == 2 } }
        click("Ambil Foto")
        compose.waitForText("Foto bukti sudah terlampir", substring = true)
        type("Berat Daging (KG)", "50")
        type("Hasil Aktivitas", "Chiller aman")
        click("Simpan Aktivitas")
        saved(before + 1)
        val a = store.activities.last()
        assertEquals(5, a.get("customer_id").asInt)
        assertEquals("visit", a.get("activity_type").asString)
        assertEquals(50.0, a.get("meat_weight_kg").asDouble, 0.0)
        assertEquals("Chiller aman", a.get("result").asString)
        // The simulated fix is stored as "latitude, longitude" with six decimals each.
        assertEquals("-6.261500, 106.810600", a.get("location").asString)
        // The last segment of the photo URL is the key under which the stub store kept the upload.
        val upload = a.get("photo_url").asString.substringAfterLast("/")
        assertTrue(store.uploads[upload]!!.bytes.isNotEmpty())
        // Besides the upload, a local copy of the photo is expected under `visit_photos` in the
        // files directory.
        assertTrue(File(app.filesDir, "visit_photos").listFiles()!!.isNotEmpty())
    }

    @Test
    fun checkInWithoutFixOrWithMockLocationIsRefusedAndSavingWithoutCustomerSendsNothing() {
        open(); fix(located = false)
        val before = store.activities.size
        click("Ambil Lokasi GPS")
        // With no fix available, check-in shows the not-found message instead of sending anything.
        compose.waitForText("Lokasi GPS belum ditemukan", substring = true)
        // Now a fix exists but is flagged as mock, so check-in should be refused as fake GPS.
        fix(mock = true)
        click("Ambil Lokasi GPS")
        compose.waitForText("Terdeteksi Fake GPS", substring = true)
        click("Simpan Aktivitas")
        // Saving without any outlet stops at validation.
        compose.waitForText("Nama outlet / calon pelanggan wajib diisi.", substring = true)
        // Lets pending work settle before counting, so a late insert would still be seen by the
        // assertions.
        compose.waitForIdle()
        assertEquals(before, store.activities.size)
        // Neither refused check-in sent a location record.
        assertTrue(store.locations.isEmpty())
    }

    @Test
    fun visitWhosePhotoTheServerRefusesIsNotSaved() {
        // A zero-byte file is passed as the prefilled photo; per the test name the server refuses
        // that upload.
        val photo = File(app.filesDir, "empty.jpg").apply { writeBytes(ByteArray(0)) }
        open(Screen.NewActivity.createRoute(customerId = 5, photoPath = photo.absolutePath)); fix()
        compose.waitForText("Toko Daging Barokah", substring = true)
        click("Ambil Lokasi GPS")
        until { store.locations.isNotEmpty() }
        val before = store.activities.size
        click("Simpan Aktivitas")
        compose.waitForText("Foto bukti gagal diunggah", substring = true)
        // A failed photo upload stops the save, so no activity record is added.
        assertEquals(before, store.activities.size)
    }

    @Test
    fun routePrefillSelectsCustomerOnceLoadedAndUnreachableServerQueuesTheActivity() {
        open(Screen.NewActivity.createRoute(customerId = 2, routeId = 2, routeType = "penagihan",
            targetPurpose = "Tagih INV-0002", plannedDate = LocalDate.now().toString()))
        fix()
        compose.waitForText("Hotel Cempaka Indah", substring = true)
        click("Ambil Lokasi GPS")
        until { store.locations.isNotEmpty() }
        // The location was recorded while the backend was up; stopping it now means only the save
        // fails.
        stub.backend.stop()
        click("Simpan Aktivitas")
        // An unreachable server still ends the form: the activity goes into the offline queue
        // (count 1) and navigation returns home.
        until { repo.offlineQueueCount.value == 1 && nav.currentDestination?.route == "home" }
        val queued = File(app.filesDir, "offline_activities_queue.json").readText()
        // The queued JSON keeps the prefilled customer and target purpose. The route type
        // "penagihan" is expected to appear there as activity type "follow_up".
        assertTrue(queued, queued.contains("\"customer_id\":2") && queued.contains("follow_up") && queued.contains("Tagih INV-0002"))
    }

    @Test
    fun customerPrefilledBeforeTheListLoadsIsSelectedOnceItLoads() {
        // The view model is used without any UI, so the order of prefill and customer loading can
        // be controlled.
        val vm = ActivityViewModel(stub.loggedIn("rina", "rina123"))
        // the list's result waits for the main thread, so the prefill comes first
        vm.prefillFromRoute(5, "", 3, "buat so", "SO mingguan")
        // Right after the prefill the customer list is still empty, which proves the prefill
        // arrived before the list.
        assertTrue(vm.formState.value.customers.isEmpty())
        // Once the main looper delivers the list, the prefilled id 5 is expected to resolve to a
        // customer object.
        until { vm.formState.value.selectedCustomer?.id == 5 }
        assertEquals("Toko Daging Barokah", vm.formState.value.clientName)
        // The prefill carrying "buat so" is expected to set the activity type to "order".
        assertEquals("order", vm.formState.value.activityType)
    }

    @Test
    fun routePlannedForAnotherDayLocksTheForm() {
        // A planned date of tomorrow, not today, should lock the form.
        open(Screen.NewActivity.createRoute(customerId = 1, plannedDate = LocalDate.now().plusDays(1).toString()))
        compose.waitForText("Resto Sumber Rasa", substring = true)
        // The save button is replaced by a disabled "Rute Terkunci" button.
        compose.onNodeWithText("Rute Terkunci", substring = true).performScrollTo().assertIsNotEnabled()
    }

    @Test
    fun newOutletInManualModeIsRegisteredAsProspect() {
        open()
        val before = store.activities.size
        click("Outlet Baru")
        type("Nama Outlet", "Warung Sate Pak Kumis")
        type("Nama PIC", "Pak Kumis")
        click("Prospek")
        click("Daftarkan Prospek Baru")
        saved(before + 1)
        val p = store.prospects.single { it.get("nama_toko").asString == "Warung Sate Pak Kumis" }
        assertEquals("Pak Kumis", p.get("nama_pic").asString)
        // The new prospect is owned by sales id 2, the logged-in salesman.
        assertEquals(2, p.get("sales_owner_id").asInt)
        // Registering the prospect also logs an activity of type "prospek".
        assertEquals("prospek", store.activities.last().get("activity_type").asString)
    }

    @Test
    fun salesOrderForProspectIsLoggedOnceItsConversionIsTakenAndOpensAccountingApp() {
        // converted elsewhere meanwhile: the server refuses the conversion
        val p = store.prospects.single { it.get("id").asInt == 3 }
        // Per the existing comment, marking prospect 3 as already converted makes the server
        // refuse the conversion.
        p.addProperty("converted_customer_id", 1)
        open(); fix()
        click("Pilih Outlet")
        click("Prospek")
        compose.waitForText("Katering Berkah Ibu", substring = true)
        click("Katering Berkah Ibu")
        click("Sales Order")
        click("Ambil Lokasi GPS")
        type("Order value", "1500000")
        val before = store.activities.size
        click("Simpan Sales Order")
        // A refused conversion stops the sales order before any activity is written.
        compose.waitForText("Gagal mengonversi prospek", substring = true)
        assertEquals(before, store.activities.size)
        // Clears the mark under the store's lock so the retry's conversion is accepted.
        synchronized(store) { p.remove("converted_customer_id") }
        click("Simpan Sales Order")
        until { nav.currentDestination?.route == "home" }
        // After a successful retry the prospect now carries a non-null converted customer id.
        assertTrue(p.toString(), p.get("converted_customer_id")?.isJsonNull == false)
        val a = store.activities.last()
        assertEquals("order", a.get("activity_type").asString)
        assertEquals(1_500_000.0, a.get("order_value").asDouble, 0.0)
        // Saving the sales order then starts an activity whose data string contains the accounting
        // app's package id.
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.contains("com.cpssoft.mobile.alpha"))
    }
}
