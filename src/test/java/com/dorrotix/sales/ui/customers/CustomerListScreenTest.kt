package com.dorrotix.sales.ui.customers

import com.dorrotix.sales.await
import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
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
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.catalog.ProductCatalogScreen
import com.dorrotix.sales.ui.catalog.ProductCatalogViewModel
import com.dorrotix.sales.ui.navigation.CustomerRoute
import com.dorrotix.sales.ui.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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

    private fun count(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size
    private fun waitFor(text: String) = compose.await { count(text) > 0 }
    private fun waitGone(text: String) = compose.await { count(text) == 0 }

    private fun showCustomers(repo: SalesRepository) = compose.setContent {
        val nav = rememberNavController()
        NavHost(nav, startDestination = Screen.Customers.route) {
            composable(Screen.Customers.route) { CustomerRoute(repo, nav)(this, it) }
            formStandIn()
        }
    }

    @Test fun listShowsOwnCustomersNarrowsAndOpensActivityForm() {
        synchronized(store) { store.customers.first { it["id"].asInt == 1 }.addProperty("name", "A&B Resto") }
        showCustomers(stub.loggedIn("rina", "rina123"))
        waitFor("Hotel Cempaka Indah")
        assertEquals(1, count("A&B Resto"))

        compose.onNode(hasSetTextAction()).performTextReplacement("cempaka")
        waitGone("A&B Resto")
        assertEquals(1, count("Hotel Cempaka Indah"))
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        compose.onNodeWithText("Meatshop").performClick()
        waitGone("Hotel Cempaka Indah")
        assertEquals(listOf(0, 1, 0), listOf("A&B Resto", "Toko Daging Barokah", "Meatshop Prima").map(::count))

        compose.onNodeWithContentDescription("Katalog Produk").performClick()
        waitFor("Ribeye AUS")
        compose.onNodeWithContentDescription("Kembali").performClick()
        compose.onNodeWithText("Semua").performClick()
        waitFor("A&B Resto")
        compose.onAllNodesWithText("Aktivitas Baru").onFirst().performClick()
        waitFor("form:1|A&B Resto|")
    }

    @Test fun addOutletNeedsNameAndStoresCityLocationAndSalesman() {
        val app = stub.context as Application
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -6.244512; longitude = 106.799134; time = System.currentTimeMillis()
        })
        showCustomers(stub.loggedIn("rina", "rina123"))
        waitFor("Hotel Cempaka Indah")
        val before = synchronized(store) { store.customers.size }

        compose.onNodeWithContentDescription("Tambah Outlet").performClick()
        compose.onNodeWithText("Simpan").performClick()
        waitFor("Nama Outlet wajib diisi")
        assertEquals(before, synchronized(store) { store.customers.size })

        compose.onNodeWithText("Nama Outlet").performTextReplacement("Warung Sate Pak Dul")
        compose.onNodeWithText("No. Telepon").performTextReplacement("081399900001")
        compose.onNodeWithContentDescription("Pilih Kota").performScrollTo().performClick()
        compose.onNodeWithText("Cari kota / kecamatan").performTextReplacement("kebayoran baru")
        compose.onNodeWithText("Jakarta Selatan - Kebayoran Baru").performClick()
        compose.onNodeWithText("Gunakan Lokasi Saat Ini").performScrollTo().performClick()
        compose.onNodeWithText("Simpan").performClick()

        compose.await { synchronized(store) { store.customers.size } > before }
        val c = synchronized(store) { store.customers.last() }
        assertEquals("Warung Sate Pak Dul", c["name"].asString)
        assertEquals("Jakarta Selatan - Kebayoran Baru", c["city"].asString)
        assertEquals(-6.244512, c["latitude"].asDouble, 1e-6)
        assertEquals(106.799134, c["longitude"].asDouble, 1e-6)
        assertEquals(2, c["assigned_sales_id"].asInt)
        waitFor("Warung Sate Pak Dul")
    }

    @Test fun catalogueNarrowsAndReadsCacheWhenServerIsDown() {
        val repo = stub.loggedIn("rina", "rina123")
        val vm = mutableStateOf(ProductCatalogViewModel(repo))
        compose.setContent { ProductCatalogScreen(vm.value, onBack = {}) }
        waitFor("Ribeye AUS")
        assertEquals(1, count("Shortplate US"))
        compose.onNodeWithText("Kambing").performClick()
        waitGone("Ribeye AUS")
        assertEquals(1, count("Paha Kambing"))
        compose.onNode(hasSetTextAction()).performTextReplacement("rack")
        waitGone("Paha Kambing")
        assertEquals(1, count("Iga Kambing Rack"))

        repo.setApiBaseUrl("http://127.0.0.2:9/")
        vm.value = ProductCatalogViewModel(repo)
        compose.await { count("Ribeye AUS") + count("Shortplate US") == 2 }
    }
}
