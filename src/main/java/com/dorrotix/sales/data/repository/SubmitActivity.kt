/*
 * Creates an activity on the backend and returns the server's item when the call succeeds with a
 * body; otherwise the request is queued offline and the queued item is returned as success.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.model.ActivityItem
import com.dorrotix.sales.data.model.CreateActivityRequest

suspend fun SalesRepository.submitActivity(request: CreateActivityRequest): Result<ActivityItem> = try {
    val response = ApiClient.service.createActivity(request)
    if (response.isSuccessful && response.body() != null) {
        Result.success(response.body()!!)
    } else {
        val pending = saveToOfflineQueue(request)
        Result.success(pending)
    }
} catch (e: Exception) {
    // Thrown errors take the same queue path as an unsuccessful or empty response.
    val pending = saveToOfflineQueue(request)
    Result.success(pending)
}
