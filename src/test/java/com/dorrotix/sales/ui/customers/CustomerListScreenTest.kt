package com.dorrotix.sales.ui.customers

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.dorrotix.sales.StubRule
import com.dorrotix.sales.await
import com.dorrotix.sales.countText
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.catalog.ProductCatalogScreen
import com.dorrotix.sales.ui.catalog.ProductCatalogViewModel
import com.dorrotix.sales.ui.navigation.CustomerRoute
import com.dorrotix.sales.ui.navigation.Screen
import com.dorrotix.sales.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The same seven argument names the activity form's route declares.
 */
private val formArgs = listOf("customerId", "clientName", "photoPath", "routeId", "routeType", "targetPurpose", "plannedDate")

/** The activity form stands in as "form:customerId|clientName|routeType". */
fun androidx.navigation.NavGraphBuilder.formStandIn() =
    composable(Screen.NewActivity.route, formArgs.map { navArgument(it) { type = NavType.StringType; nullable = true; defaultValue = null } }) { e ->
        Text("form:" + listOf("customerId", "clientName", "routeType").joinToString("|") { e.arguments?.getString(it).orEmpty() })
    }

@RunWith(RobolectricTestRunner::class)
class CustomerListScreenTest {
    @get:Rule val stub = StubRule()
    @get:Rule val compose = createComposeRule()

    private val store get() = stub.backend.store

    private fun showCustomers(repo: SalesRepository) = compose.setContent {
        val nav = rememberNavController()
        NavHost(nav, startDestination = Screen.Customers.route) {
            composable(Screen.Customers.route) { CustomerRoute(repo, nav)(this, it) }
            formStandIn()
        }
    }

    @Test fun listShowsOwnCustomersNarrowsAndOpensActivityForm() {
        // Customer 1 is renamed in the store before the list loads, so the name later shown and
        // passed to the form must come from the backend.
        synchronized(store) { store.customers.first { it["id"].asInt == 1 }.addProperty("name", "A&B Resto") }
        showCustomers(stub.loggedIn("rina", "rina123"))
        compose.waitForText("Hotel Cempaka Indah", substring = true)
        assertEquals(1, compose.countText("A&B Resto", substring = true))

        // The lower-case query matches "Hotel Cempaka Indah", so the search is expected to ignore
        // case.
        compose.onNode(hasSetTextAction()).performTextReplacement("cempaka")
        compose.await { compose.countText("A&B Resto", substring = true) == 0 }
        assertEquals(1, compose.countText("Hotel Cempaka Indah", substring = true))
        // The search is cleared first so only the segment filter narrows the next result.
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        compose.onNodeWithText("Meatshop").performClick()
        compose.await { compose.countText("Hotel Cempaka Indah", substring = true) == 0 }
        // Under the Meatshop segment only Toko Daging Barokah remains, and "Meatshop Prima" is
        // expected not to appear at all.
        assertEquals(listOf(0, 1, 0), listOf("A&B Resto", "Toko Daging Barokah", "Meatshop Prima").map { compose.countText(it, substring = true) })

        compose.onNodeWithContentDescription("Katalog Produk").performClick()
        compose.waitForText("Ribeye AUS", substring = true)
        // Back from the catalogue returns to the list, where the segment is reset to all.
        compose.onNodeWithContentDescription("Kembali").performClick()
        compose.onNodeWithText("Semua").performClick()
        compose.waitForText("A&B Resto", substring = true)
        // The first "Aktivitas Baru" belongs to the first row, customer 1, which opens the form
        // with its id and name and no route type.
        compose.onAllNodesWithText("Aktivitas Baru").onFirst().performClick()
        compose.waitForText("form:1|A&B Resto|", substring = true)
    }

    @Test fun addOutletNeedsNameAndStoresCityLocationAndSalesman() {
        val app = stub.context as Application
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The simulated GPS fix that "Gunakan Lokasi Saat Ini" later copies into the new outlet.
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -6.244512; longitude = 106.799134; time = System.currentTimeMillis()
        })
        showCustomers(stub.loggedIn("rina", "rina123"))
        compose.waitForText("Hotel Cempaka Indah", substring = true)
        // The store is read under its lock, as the other reads in this test are.
        val before = synchronized(store) { store.customers.size }

        compose.onNodeWithContentDescription("Tambah Outlet").performClick()
        // Saving with an empty name shows the validation error and adds nothing.
        compose.onNodeWithText("Simpan").performClick()
        compose.waitForText("Nama Outlet wajib diisi", substring = true)
        assertEquals(before, synchronized(store) { store.customers.size })

        compose.onNodeWithText("Nama Outlet").performTextReplacement("Warung Sate Pak Dul")
        compose.onNodeWithText("No. Telepon").performTextReplacement("081399900001")
        compose.onNodeWithContentDescription("Pilih Kota").performScrollTo().performClick()
        // The city picker search is lower case and still finds "Jakarta Selatan - Kebayoran Baru".
        compose.onNodeWithText("Cari kota / kecamatan").performTextReplacement("kebayoran baru")
        compose.onNodeWithText("Jakarta Selatan - Kebayoran Baru").performClick()
        compose.onNodeWithText("Gunakan Lokasi Saat Ini").performScrollTo().performClick()
        compose.onNodeWithText("Simpan").performClick()

        compose.await { synchronized(store) { store.customers.size } > before }
        val c = synchronized(store) { store.customers.last() }
        assertEquals("Warung Sate Pak Dul", c["name"].asString)
        assertEquals("Jakarta Selatan - Kebayoran Baru", c["city"].asString)
        // A tolerance of 1e-6 allows the coordinates to go through floating-point handling on the
        // way to the store.
        assertEquals(-6.244512, c["latitude"].asDouble, 1e-6)
        assertEquals(106.799134, c["longitude"].asDouble, 1e-6)
        // The new outlet is assigned to sales id 2, the logged-in salesman.
        assertEquals(2, c["assigned_sales_id"].asInt)
        // The new outlet also appears in the list afterwards.
        compose.waitForText("Warung Sate Pak Dul", substring = true)
    }

    @Test fun catalogueNarrowsAndReadsCacheWhenServerIsDown() {
        val repo = stub.loggedIn("rina", "rina123")
        // Holding the view model in state means assigning a new one recomposes the screen with it.
        val vm = mutableStateOf(ProductCatalogViewModel(repo))
        compose.setContent { ProductCatalogScreen(vm.value, onBack = {}) }
        compose.waitForText("Ribeye AUS", substring = true)
        assertEquals(1, compose.countText("Shortplate US", substring = true))
        // The Kambing category hides the beef items.
        compose.onNodeWithText("Kambing").performClick()
        compose.await { compose.countText("Ribeye AUS", substring = true) == 0 }
        assertEquals(1, compose.countText("Paha Kambing", substring = true))
        // The search narrows within the chosen category, leaving one of its items.
        compose.onNode(hasSetTextAction()).performTextReplacement("rack")
        compose.await { compose.countText("Paha Kambing", substring = true) == 0 }
        assertEquals(1, compose.countText("Iga Kambing Rack", substring = true))

        // The base URL is pointed at an unreachable address, so the next load cannot reach the
        // backend.
        repo.setApiBaseUrl("http://127.0.0.2:9/")
        vm.value = ProductCatalogViewModel(repo)
        // The fresh view model still shows both beef items, read from the cache filled by the
        // first load per the test name, with no category or search applied.
        compose.await { compose.countText("Ribeye AUS", substring = true) + compose.countText("Shortplate US", substring = true) == 2 }
    }
}
