package com.dorrotix.sales

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.stub.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Starts the backend replacement (stubs/) on a loopback address the app does not name and points
 * the app's API URL setting at it, the way a user sets the server; stops it after the test.
 */
class StubRule : ExternalResource() {
    lateinit var backend: StubBackend
    val context: Context get() = ApplicationProvider.getApplicationContext()

    override fun before() {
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
