/*
 * Pushes an edited salesman profile to the backend and updates the local current salesman only
 * after a successful HTTP response.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.model.Salesman

/** Simpan perubahan profil salesman ke backend. */
suspend fun SalesRepository.updateSalesman(salesman: Salesman): Result<Unit> = try {
    val response = ApiClient.service.updateSalesman(salesman)
    if (response.isSuccessful) {
        setCurrentSalesman(salesman)
        Result.success(Unit)
    } else {
        // A non-2xx response becomes a failure carrying its status code, e.g. HTTP 422.
        Result.failure(Exception("Gagal memperbarui profil salesman: HTTP ${response.code()}"))
    }
} catch (e: Exception) {
    Result.failure(e)
}
