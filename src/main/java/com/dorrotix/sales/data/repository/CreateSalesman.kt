/*
 * Registers a salesman on the server and, if that succeeds, records the server's copy as the
 * repository's current salesman before returning it.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.model.Salesman

suspend fun createSalesman(salesman: Salesman, repository: SalesRepository): Result<Salesman> {
    return try {
        val response = ApiClient.service.createSalesman(salesman)
        val body = response.body()
        if (response.isSuccessful && body != null) {
            // Stores the returned body rather than the argument; this step is skipped on any
            // failure.
            repository.setCurrentSalesman(body)
            Result.success(body)
        } else {
            Result.failure(Exception("Gagal mendaftarkan salesman: HTTP ${response.code()}"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
