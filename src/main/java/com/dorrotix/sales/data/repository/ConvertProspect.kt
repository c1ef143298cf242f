/*
 * Sends a conversion request for the given prospect id and reports only success or failure,
 * ignoring any response body.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.model.ConvertProspectRequest

suspend fun convertProspect(id: Int, request: ConvertProspectRequest): Result<Unit> {
    return try {
        val res = ApiClient.service.convertProspect(id, request)
        if (res.isSuccessful) Result.success(Unit)
        else Result.failure(Exception("Gagal mengonversi prospek: ${res.code()}"))
    } catch (e: Exception) {
        // Network and parsing exceptions also become failures.
        Result.failure(e)
    }
}
