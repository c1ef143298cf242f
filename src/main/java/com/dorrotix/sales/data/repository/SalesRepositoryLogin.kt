/*
 * Logs in with trimmed credentials; on success it stores the token in the API client and
 * preferences, sets the current salesman and returns them, and otherwise returns a failure with a
 * user-facing message.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.model.LoginRequest
import com.dorrotix.sales.data.model.Salesman

internal suspend fun SalesRepository.login(username: String, password: String): Result<Salesman> {
	return try {
		val response = ApiClient.service.login(LoginRequest(username.trim(), password.trim()))
		if (response.isSuccessful && response.body()?.salesman != null) {
			val res = response.body()!!
			val salesman = res.salesman!!
			// With a blank token, the client token and the saved auth_token are left as they were,
			// but the salesman is still set.
			if (res.token.isNotBlank()) {
				ApiClient.setAuthToken(res.token)
				prefs.edit().putString("auth_token", res.token).apply()
			}
			setCurrentSalesman(salesman)
			Result.success(salesman)
		} else if (response.code() == 401) {
			Result.failure(
				Exception("Username atau kata sandi tidak valid. Hubungi Admin bila lupa sandi.")
			)
		} else {
			Result.failure(
				Exception(
					"Gagal login: ${
						response.message().ifBlank { "HTTP ${response.code()}" }
					}"
				)
			)
		}
	} catch (e: Exception) {
		// Any exception, including network errors, is replaced by a new connection-failure
		// exception that ends with its localized message.
		Result.failure(
			Exception(
				"Koneksi ke server gagal. Periksa koneksi atau URL API. (${e.localizedMessage})"
			)
		)
	}
}
