package com.dorrotix.sales

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.stub.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Starts the backend replacement (stubs/) on a loopback address the app does not name and points
 * the app's API URL setting at it, the way a user sets the server; stops it after the test.
 */
class StubRule : ExternalResource() {
    lateinit var backend: StubBackend
    val context: Context get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        // FileProvider keeps each authority's roots in a static cache; every test has new app folders
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        backend = StubBackend().start()
        context.getSharedPreferences("dorrotix_sales_prefs", Context.MODE_PRIVATE).edit()
            .clear().putString("api_base_url", backend.baseUrl).commit()
    }

    override fun after() = backend.stop()

    /** A repository as the app creates it (reads the API URL setting at start). */
    fun repository(): SalesRepository = SalesRepository(context)

    /** A repository with a seeded user logged in through the app's own login. */
    fun loggedIn(username: String = "rina", password: String = "rina123"): SalesRepository =
        repository().also { repo -> runBlocking { repo.login(username, password).getOrThrow() } }
}

/**
 * Waits in real time for the app's background work (network on Dispatchers.IO, then the main
 * looper): compose's own waitUntil, with the main looper idled between short rounds.
 */
fun ComposeTestRule.await(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (runCatching { waitUntil(250) { condition() } }.isSuccess) return
        check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
    }
}

/** How many nodes show [text] (or contain it, with [substring]). */
fun ComposeTestRule.countText(text: String, substring: Boolean = false) =
    onAllNodes(hasText(text, substring)).fetchSemanticsNodes().size

/** Waits until a node shows [text] (or contains it, with [substring]). */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = await { countText(text, substring) > 0 }
