package com.dorrotix.sales.ui.login

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.dorrotix.sales.StubRule
import com.dorrotix.sales.await
import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.waitForText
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

    @Test fun seededUserLogsIn() {
        val repo = showLogin()
        typeAndSubmit("rina", "rina123")
        compose.await { role != null }
        assertEquals("sales", role)
        assertTrue(repo.isLoggedIn())
        assertEquals("Rina", repo.getCurrentSalesman()?.name?.substringBefore(' '))
        val token = stub.context.getSharedPreferences("dorrotix_sales_prefs", Context.MODE_PRIVATE).getString("auth_token", "")
        assertTrue(token!!.isNotBlank())
        assertEquals(token, ApiClient.authToken)
    }

    @Test fun emptyFieldOrWrongPasswordShowsError() {
        val repo = showLogin()
        typeAndSubmit("rina", "")
        compose.onNodeWithText("Username dan kata sandi wajib diisi").assertExists()
        typeAndSubmit("rina", "salah")
        compose.waitForText("password salah", substring = true)
        assertFalse(repo.isLoggedIn())
        assertEquals(null, role)
    }

    @Test fun serverDialogPointsLaterCallsAtTheNewUrl() {
        stub.context.getSharedPreferences("dorrotix_sales_prefs", Context.MODE_PRIVATE).edit()
            .putString("api_base_url", "http://127.0.0.2:9/").commit()
        val repo = showLogin()
        typeAndSubmit("rina", "rina123")
        compose.waitForText("Gagal terhubung ke server", substring = true)
        compose.onNodeWithText("Konfigurasi Server API").performScrollTo().performClick()
        compose.onNodeWithText("http://127.0.0.2:9/").performTextReplacement(stub.backend.baseUrl)
        compose.onNodeWithText("Simpan").performClick()
        compose.onNodeWithText("Masuk").performScrollTo().performClick()
        compose.await { role != null }
        assertEquals(stub.backend.baseUrl, repo.getApiBaseUrl())
        assertEquals(stub.backend.baseUrl, stub.context.getSharedPreferences("dorrotix_sales_prefs", Context.MODE_PRIVATE).getString("api_base_url", null))
    }
}
