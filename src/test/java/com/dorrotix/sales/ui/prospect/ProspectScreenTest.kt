/*
 * Exercises the prospect list as the app routes it, signed in as rina. formStandIn registers the
 * route that the new-activity button opens. The @Before setup waits for a known prospect, so every
 * test starts on loaded data. Assertions read the backend's store directly, holding its lock
 * because requests are served on other threads.
 */
package com.dorrotix.sales.ui.prospect

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dorrotix.sales.StubRule
import com.dorrotix.sales.await
import com.dorrotix.sales.countText
import com.dorrotix.sales.ui.customers.formStandIn
import com.dorrotix.sales.ui.navigation.ProspectDestination
import com.dorrotix.sales.ui.navigation.Screen
import com.dorrotix.sales.waitForText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProspectScreenTest {
    @get:Rule val stub = StubRule()
    @get:Rule val compose = createComposeRule()

    /**
     * A getter is used so stub.backend is read at each use inside a test, not at construction,
     * before the rules have run.
     */
    private val store get() = stub.backend.store

    @Before fun showProspects() {
        val repo = stub.loggedIn("rina", "rina123")
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Prospects.route) {
                composable(Screen.Prospects.route) { ProspectDestination(repo, nav)(this, it) }
                formStandIn()
            }
        }
        compose.waitForText("Kedai Steak Mang Ujang", substring = true)
    }

    @Test fun listIsOwnNarrowsAndAddedProspectIsOwned() {
        // The list holds only rina's prospects: one known prospect appears once and another
        // appears not at all.
        assertEquals(listOf(1, 0), listOf("Katering Berkah Ibu", "Hotel Melati Serpong").map { compose.countText(it, substring = true) })
        // Several nodes carry the text Warm, so the first is taken. Selecting it must hide the
        // Kedai Steak prospect.
        compose.onAllNodesWithText("Warm").onFirst().performClick()
        compose.await { compose.countText("Kedai Steak Mang Ujang", substring = true) == 0 }
        compose.onNodeWithText("Semua").performClick()
        // The search box is the only node with a set-text action. The lowercase query "ujang" must
        // still match "Mang Ujang".
        compose.onNode(hasSetTextAction()).performTextReplacement("ujang")
        compose.await { compose.countText("Kedai Steak", substring = true) == 1 && compose.countText("Katering Berkah", substring = true) == 0 }
        // Clearing the query restores the full list before the add flow starts.
        compose.onNode(hasSetTextAction()).performTextReplacement("")

        compose.onNodeWithContentDescription("Tambah Prospek").performClick()
        compose.onNodeWithText("Nama Toko").performTextReplacement("Bakso Pak Kumis")
        compose.onNodeWithText("No. WhatsApp").performTextReplacement("081255500001")
        compose.onNodeWithText("Simpan").performClick()
        // The save is checked in the store, not on screen. The new record's sales_owner_id must
        // then be 2, rina's id, although the form never asks for an owner.
        compose.await { synchronized(store) { store.prospects.any { it["nama_toko"].asString == "Bakso Pak Kumis" } } }
        assertEquals(2, synchronized(store) { store.prospects.last()["sales_owner_id"].asInt })
        // The form counts as closed once no Simpan text remains, and the new prospect must then
        // appear in the list.
        compose.await { compose.countText("Simpan", substring = true) == 0 }
        compose.waitForText("Bakso Pak Kumis", substring = true)
    }

    @Test fun convertCallWhatsAppAndActivityForm() {
        compose.onNode(hasSetTextAction()).performTextReplacement("ujang")
        compose.await { compose.countText("Katering Berkah Ibu", substring = true) == 0 }
        // After narrowing to one prospect there is a single Konversi button. The confirm dialog
        // follows, and once the prospect is converted no Konversi text remains. The store must
        // then show status Closing and a linked customer with the outlet's name and rina as
        // assigned salesman.
        compose.onNodeWithText("Konversi").performClick()
        compose.onNodeWithText("Ya, Konversi").performClick()
        compose.await { compose.countText("Konversi", substring = true) == 0 }
        synchronized(store) {
            val p = store.prospects.first { it["id"].asInt == 1 }
            assertEquals("Closing", p["status"].asString)
            val c = store.customers.first { it["id"].asInt == p["converted_customer_id"].asInt }
            assertEquals("Kedai Steak Mang Ujang", c["name"].asString)
            assertEquals(2, c["assigned_sales_id"].asInt)
        }

        // Robolectric records started activities on the application shadow, and
        // nextStartedActivity returns them in order, one per call.
        val app = shadowOf(stub.context as Application)
        compose.onNodeWithContentDescription("Telepon").performClick()
        // The dial intent carries the number as stored, 081322200001. The WhatsApp link below uses
        // the same number with the leading 0 replaced by 62: 6281322200001.
        app.nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL to "tel:081322200001", it.action to it.dataString) }
        compose.onNodeWithContentDescription("WhatsApp").performClick()
        assertEquals("https://wa.me/6281322200001", app.nextStartedActivity.dataString)
        compose.onNodeWithContentDescription("Aktivitas Baru").performClick()
        // Waits for the text the form route shows for the arguments it received, among them the
        // outlet name and the type visit.
        compose.waitForText("form:|Kedai Steak Mang Ujang|visit", substring = true)
    }

    @Test fun refusedSaveShowsErrorAndStopsSpinner() {
        compose.onNodeWithContentDescription("Tambah Prospek").performClick()
        // Saving with the name empty must show the failure message and leave Simpan enabled again,
        // meaning the spinner stopped. The store must keep its three prospects.
        compose.onNodeWithText("Simpan").performClick()
        compose.waitForText("Gagal menambahkan prospek", substring = true)
        compose.onNodeWithText("Simpan").assertIsEnabled()
        assertEquals(3, synchronized(store) { store.prospects.size })
    }
}
