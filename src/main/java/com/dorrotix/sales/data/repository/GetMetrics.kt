/*
 * Fetches metrics as a Result and also turns thrown exceptions into failures.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.model.Metrics

suspend fun getMetrics(): Result<Metrics> {
    return try {
        val response = ApiClient.service.getMetrics()
        // A non-success status and a null body give the same generic failure, without the HTTP
        // code.
        if (response.isSuccessful && response.body() != null) Result.success(response.body()!!)
        else Result.failure(Exception("Gagal mengambil metrik"))
    } catch (e: Exception) { Result.failure(e) }
}
