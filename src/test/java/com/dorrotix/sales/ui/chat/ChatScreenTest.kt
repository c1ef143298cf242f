/*
 * Exercises the chat screen as the app routes it, with a Settings placeholder one navigation step
 * away, against the stub backend. `showChat` logs in as rina, hosts `ChatRouteContent` and waits
 * for a seeded message so the conversation is loaded before any action. `stored` returns the
 * backend's stored messages with a given text. The tests cover sending typed text and a quick
 * reply while refusing blank input, opening Settings, and a warning that arrives by polling,
 * raises a notification, and is marked read and cancelled when tapped.
 */
package com.dorrotix.sales.ui.chat

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dorrotix.sales.StubRule
import com.dorrotix.sales.await
import com.dorrotix.sales.stub.StubStore
import com.dorrotix.sales.ui.navigation.ChatRouteContent
import com.dorrotix.sales.ui.navigation.Screen
import com.dorrotix.sales.waitForText
import com.google.gson.JsonParser
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    @get:Rule val stub = StubRule()
    @get:Rule val compose = createComposeRule()

    /** Chat as the app routes it, with Settings behind it. */
    private fun showChat() {
        val repo = stub.loggedIn("rina", "rina123")
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Chat.route) {
                composable(Screen.Chat.route) { ChatRouteContent(repo, nav)(this, it) }
                composable(Screen.Settings.route) { Text("SETTINGS") }
            }
        }
        // Waiting for a seeded message ensures the conversation has loaded before a test types or
        // taps.
        compose.waitForText("Aman, sudah disiapkan gudang.")
    }

    private fun stored(text: String) = stub.backend.store.messages.filter { it.get("message").asString == text }

    @Test fun typedMessageAndQuickReplyAreSentBlankIsNot() {
        showChat()
        val before = stub.backend.store.messages.size
        // Whitespace-only input is sent first; the later count of exactly two new messages shows
        // it was not stored.
        compose.onNode(hasSetTextAction()).performTextReplacement("   ")
        compose.onNodeWithContentDescription("Kirim").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Stok aman, Pak?")
        compose.onNodeWithContentDescription("Kirim").performClick()
        compose.waitForText("Stok aman, Pak?")
        compose.onNodeWithText("Siap, Pak").performClick()
        compose.await { stored("Siap, Pak").isNotEmpty() }
        assertEquals(before + 2, stub.backend.store.messages.size)
        // Exactly one copy of the typed message is stored, from sender 2 to receiver 1.
        assertEquals(listOf(2 to 1), stored("Stok aman, Pak?").map { it.get("sender_id").asInt to it.get("receiver_id").asInt })
        compose.onNodeWithContentDescription("Pengaturan").performClick()
        compose.waitForText("SETTINGS")
    }

    @Test fun polledAdminWarningNotifiesAndTappingItMarksReadAndCancels() {
        shadowOf(stub.context as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(stub.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        showChat()
        val text = "Segera setor laporan kunjungan."
        val store = stub.backend.store
        // The new message takes the store's next free id, and that same id is expected as the
        // notification id.
        val id = store.nextId(store.messages)
        // The warning is written straight into the store as admin sender 1 to rina (2), unread and
        // high priority, so only the screen's polling can discover it.
        store.messages += JsonParser.parseString("""{"id":$id,"sender_id":1,"sender_name":"Admin Pusat","sender_role":"manager",
            "receiver_id":2,"receiver_name":"Rina Wijaya","message":"$text","message_type":"warning","priority":"high",
            "is_read":false,"created_at":"${StubStore.nowIso()}"}""").asJsonObject
        // Advances the main looper by three seconds so any poll scheduled within that span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        compose.waitForText(text)
        compose.await { notifications.getNotification(id) != null }
        // The unread warning already there when Chat opened raises none.
        assertEquals(1, notifications.allNotifications.size)
        compose.onNodeWithText(text).performClick()
        // Tapping the message marks it read on the backend.
        compose.await { stored(text).single().get("is_read").asBoolean }
        // The same tap cancels its notification.
        assertNull(notifications.getNotification(id))
        // Message 3 stays unread: only the tapped message is marked.
        assertEquals(false, store.messages.single { it.get("id").asInt == 3 }.get("is_read").asBoolean)
    }
}
