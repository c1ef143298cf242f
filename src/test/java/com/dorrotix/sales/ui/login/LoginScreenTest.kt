/*
 * Tests the login screen against the backend reached through StubRule. A seeded account signs in,
 * empty or wrong input is refused, and an unreachable server opens no session until the server
 * dialog points the repository at the backend. The role field is written only by the
 * onLoginSuccess callback, so a non-null role is the sign-in signal the tests wait for.
 * typeAndSubmit replaces the text of both fields and scrolls to the submit button before clicking,
 * so a test can call it again after an earlier attempt.
 */
package com.dorrotix.sales.ui.login

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.dorrotix.sales.StubRule
import com.dorrotix.sales.await
import com.dorrotix.sales.countText
import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.waitForText
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule val stub = StubRule()
    @get:Rule val compose = createComposeRule()

    private var role: String? = null

    private fun showLogin() = stub.repository().also { repo ->
        compose.setContent { LoginScreen(LoginViewModel(repo), onLoginSuccess = { role = it }) }
    }

    private fun typeAndSubmit(username: String, password: String) {
        compose.onNodeWithText("Username / NIP / Kode").performTextReplacement(username)
        compose.onNodeWithText("Kata Sandi").performTextReplacement(password)
        compose.onNodeWithText("Masuk").performScrollTo().performClick()
    }

    @Test fun seededUserLogsInAndTheLogKeepsNoPasswordOrToken() {
        val logged = mutableListOf<String>()
        // Collects the message of every record published to the java.util.logging logger named
        // after OkHttpClient. OkHttp's threads may publish while the test thread reads, so both
        // sides lock the list.
        val httpLog = object : Handler() {
            override fun publish(record: LogRecord) { synchronized(logged) { logged += record.message } }
            override fun flush() {}
            override fun close() {}
        }
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(httpLog)
        val repo = showLogin()
        typeAndSubmit("rina", "rina123")
        compose.await { role != null }
        // Detached as soon as login has finished, so the handler does not stay on the process-wide
        // logger when an assert below fails.
        Logger.getLogger(OkHttpClient::class.java.name).removeHandler(httpLog)
        assertEquals("sales", role)
        assertTrue(repo.isLoggedIn())
        assertEquals("Rina", repo.getCurrentSalesman()?.name?.substringBefore(' '))
        // The token stored in shared preferences must be non-blank and equal to the token held by
        // ApiClient. Both places must therefore have been written by this one login.
        val token = stub.context.getSharedPreferences("dorrotix_sales_prefs", Context.MODE_PRIVATE).getString("auth_token", "")
        assertTrue(token!!.isNotBlank())
        assertEquals(token, ApiClient.authToken)
        synchronized(logged) {
            assertTrue(logged.any { "/api/login" in it })
            // At least one captured line must mention the login request, which proves logging was
            // active. No line may contain the typed password or the issued token.
            assertTrue(logged.none { "rina123" in it || token in it })
        }
    }

    @Test fun emptyFieldOrWrongPasswordShowsError() {
        val repo = showLogin()
        // The blank-password error is asserted with no wait. The wrong-password message below
        // needs waitForText because it arrives from the server.
        typeAndSubmit("rina", "")
        compose.onNodeWithText("Username dan kata sandi wajib diisi").assertExists()
        typeAndSubmit("rina", "salah")
        compose.waitForText("password salah", substring = true)
        assertFalse(repo.isLoggedIn())
        assertEquals(null, role)
    }

    @Test fun unreachableServerGivesNoSessionAndServerDialogPointsLaterCallsAtTheNewUrl() {
        // commit writes synchronously, so the repository that showLogin creates next already reads
        // the unreachable URL.
        stub.context.getSharedPreferences("dorrotix_sales_prefs", Context.MODE_PRIVATE).edit()
            .putString("api_base_url", "http://127.0.0.2:9/").commit()
        val repo = showLogin()
        // No account is let in without the server, and the message names no password
        typeAndSubmit("admin", "<ADMIN_PASSWORD>")
        compose.waitForText("Gagal terhubung ke server", substring = true)
        assertEquals(0, compose.countText("SALES_PASSWORD", substring = true))
        assertFalse(repo.isLoggedIn())
        typeAndSubmit("rina", "rina123")
        compose.waitForText("Gagal terhubung ke server", substring = true)
        compose.onNodeWithText("Konfigurasi Server API").performScrollTo().performClick()
        // The dialog's URL field is found by its current text, the unreachable URL, and replaced
        // with the backend's. After saving, the next login must succeed, and the new URL must be
        // both returned by the repository and persisted in preferences.
        compose.onNodeWithText("http://127.0.0.2:9/").performTextReplacement(stub.backend.baseUrl)
        compose.onNodeWithText("Simpan").performClick()
        compose.onNodeWithText("Masuk").performScrollTo().performClick()
        compose.await { role != null }
        assertEquals(stub.backend.baseUrl, repo.getApiBaseUrl())
        assertEquals(stub.backend.baseUrl, stub.context.getSharedPreferences("dorrotix_sales_prefs", Context.MODE_PRIVATE).getString("api_base_url", null))
    }
}
