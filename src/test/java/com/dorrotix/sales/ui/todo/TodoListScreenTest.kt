/*
 * Tests rina's route to-do screen against seeded routes for today and nearby days. The tall window
 * qualifier lets every list item be laid out and found. purposes returns the purpose lines of the
 * route cards in screen order, so tests can compare the visible list as plain strings. Tests edit
 * the backend's route and customer records before show to set up a case. They read started intents
 * from the application shadow to check the map and WhatsApp hand-offs.
 */
package com.dorrotix.sales.ui.todo

import com.dorrotix.sales.await
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText as allText
import com.dorrotix.sales.StubRule
import com.dorrotix.sales.waitForText
import com.dorrotix.sales.data.model.RouteScheduleItem
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class TodoListScreenTest {
    @get:Rule val stub = StubRule()
    @get:Rule val compose = createComposeRule()

    /**
     * Today shifted by offset days, formatted as yyyy-MM-dd in Locale.US so the digits stay ASCII
     * whatever the default locale is. It is compared with planned dates and used in the
     * jump-to-day button text.
     */
    private fun day(offset: Int): String = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }.time)

    private fun show(onCheckIn: (RouteScheduleItem) -> Unit = {}) {
        val repo = stub.loggedIn("rina", "rina123")
        compose.setContent { TodoListScreen(repo, onNavigateBack = {}, onCheckIn = onCheckIn) }
        // Loading is asynchronous, so show returns only once at least one purpose text is
        // composed.
        compose.await { compose.onAllNodesWithText("Tujuan: ", substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * The unmerged tree is searched so each match is the purpose Text itself. Its first text entry
     * is then the purpose line, not the merged text of a whole card.
     */
    private fun purposes() = compose.onAllNodesWithText("Tujuan: ", substring = true, useUnmergedTree = true)
        .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].first().text.removePrefix("Tujuan: ") }

    private fun route(id: Int) = stub.backend.store.routes.first { it["id"].asInt == id }

    private fun startedIntent(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun routesOfTheChosenDayInOrderWithProgressNarrowedByChipSearchAndDate() {
        // Route 1, Audit chiller, is marked completed before loading. Progress then reads 1/3, and
        // the Belum Selesai chip leaves the other two routes in the same order.
        route(1).addProperty("status", "completed")
        show()
        assertEquals(listOf("Audit chiller", "Tagih INV-0002", "SO mingguan"), purposes())
        compose.onNodeWithText("1/3 Selesai", useUnmergedTree = true).assertExists()

        compose.onNodeWithText("Belum Selesai (2)").performClick()
        assertEquals(listOf("Tagih INV-0002", "SO mingguan"), purposes())
        compose.onNodeWithText("Semua (3)").performClick()
        // The search "cempaka" leaves only the route at Hotel Cempaka Indah. The field is then
        // found by its new text to clear it.
        compose.onNode(hasText("Cari outlet", substring = true)).performTextInput("cempaka")
        assertEquals(listOf("Tagih INV-0002"), purposes())
        compose.onNode(hasText("cempaka")).performTextClearance()

        // A day without routes offers the days that have some
        compose.onNodeWithContentDescription("Pilih Tanggal").performClick()
        // The date picker is a platform DatePickerDialog, so it is driven through ShadowDialog,
        // not Compose. Three days ahead has no routes, and the empty state offers tomorrow, which
        // has one outlet.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val later = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 3) }
        picker.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        compose.onNodeWithText("Tidak Ada Jadwal Rute Pada Tanggal Ini", useUnmergedTree = true).assertExists()
        compose.onNodeWithText("Buka Jadwal ${day(1)} (1 outlet)").performClick()
        assertEquals(listOf("Antar sampel"), purposes())
    }

    @Test
    fun mapButtonSendsTheRoutesAsOneMultiStopRoute() {
        // A stop without coordinates goes by its address
        stub.backend.store.customers.first { it["id"].asInt == 2 }.apply {
            // Customer 2's latitude and longitude are both set to 0.0, and its stop is then
            // expected as its address text in the waypoints.
            addProperty("latitude", 0.0); addProperty("longitude", 0.0)
        }
        show()
        compose.onNodeWithText("Buka Rute di Maps (3 Outlet)").performClick()
        val intent = startedIntent()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The last of the three stops becomes the destination. The earlier stops become
        // pipe-separated waypoints in list order: here a coordinate pair, then customer 2's
        // address.
        assertEquals("-6.292,106.7966", intent.data!!.getQueryParameter("destination"))
        assertEquals("-6.2615,106.8106|Jl. Cempaka Putih Tengah 5", intent.data!!.getQueryParameter("waypoints"))
    }

    @Test
    fun checkInHandsOverTheRouteAndSetsItInProgress() {
        var checkedIn: RouteScheduleItem? = null
        show { checkedIn = it }
        compose.onNodeWithText("Hotel Cempaka Indah").performClick()
        compose.onNodeWithText("Check-in Sekarang").performClick()
        // onCheckIn must receive the tapped route with its id, customer id, outlet, type, purpose
        // and today's planned date (the first ten characters). The backend must then hold route 2
        // as in_progress.
        val r = checkedIn!!
        assertEquals(listOf<Any>(2, 2, "Hotel Cempaka Indah", "penagihan", "Tagih INV-0002", day(0)),
            listOf(r.id, r.customerId, r.outletName, r.routeType, r.targetPurpose, r.plannedDate.take(10)))
        compose.await { route(2)["status"].asString == "in_progress" }
        compose.allText("Sedang Berlangsung", useUnmergedTree = true).assertCountEquals(2)
    }

    @Test
    fun unreachableServerIsReportedNotShownAsNoRoutes() {
        val repo = stub.loggedIn("rina", "rina123")
        // With the server unreachable, the screen must show a load error instead of the empty-day
        // state.
        repo.setApiBaseUrl("http://127.0.0.2:9/")
        compose.setContent { TodoListScreen(repo, onNavigateBack = {}, onCheckIn = {}) }
        compose.waitForText("Gagal memuat jadwal rute", substring = true)
    }

    @Test
    fun receivablesShowOverdueSummaryFilterByStatusAndFollowUpOnWhatsApp() {
        show()
        compose.onNodeWithText("Piutang").performClick()
        // The summary counts one overdue invoice. The Sebagian filter hides INV-0001 and shows
        // 12_500_000 formatted with the id-ID currency format and no fraction digits, so the
        // expected string matches the screen's.
        compose.onNodeWithText("1 FAKTUR OVERDUE", useUnmergedTree = true).assertExists()
        compose.onNodeWithText("1 invoice", useUnmergedTree = true).assertExists()
        listOf("INV-0001", "INV-0002", "INV-0003", "INV-0004").forEach {
            compose.onNodeWithText(it, useUnmergedTree = true).assertExists()
        }
        compose.onNodeWithText("Sebagian").performClick()
        compose.onNodeWithText("INV-0001", useUnmergedTree = true).assertDoesNotExist()
        val rupiah = NumberFormat.getCurrencyInstance(Locale("id", "ID")).apply { maximumFractionDigits = 0 }
        compose.onNodeWithText(rupiah.format(12_500_000L), useUnmergedTree = true).assertExists()

        compose.onNodeWithText("Follow Up via WhatsApp").performClick()
        // Follow-up opens api.whatsapp.com with the phone in 62 form. The prefilled text must name
        // the contact, the invoice and 5,000,000 in rupiah. The text is also passed as the assert
        // message, so a mismatch shows it.
        val uri = startedIntent().data!!
        assertEquals("api.whatsapp.com", uri.host)
        assertEquals("6281311100002", uri.getQueryParameter("phone"))
        val text = uri.getQueryParameter("text")!!
        assertTrue(text, text.contains("Ibu Lestari") && text.contains("INV-0002") && text.contains(rupiah.format(5_000_000.0)))
    }
}
