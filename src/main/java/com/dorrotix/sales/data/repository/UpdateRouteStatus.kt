/*
 * Sends a route's new status to the backend and marks the route visited locally when the status
 * means completion, in English or Indonesian.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient

suspend fun SalesRepository.updateRouteStatus(
    newStatus: String,
    routeId: Int,
): Result<Boolean> = try {
    // Jika status jadi Selesai, tandai rute sebagai dikunjungi
    if (newStatus.equals("completed", ignoreCase = true) || newStatus.equals("Selesai", ignoreCase = true)) {
        markRouteVisited(routeId)
    }
    // Normalisasi status ke format backend
    val backendStatus = when (newStatus.lowercase()) {
        "pending"     -> "pending"
        "in_progress" -> "in_progress"
        "sedang berlangsung" -> "in_progress"
        "completed"   -> "completed"
        "selesai"     -> "completed"
        else          -> "pending"
    }
    // Unrecognized statuses, such as "cancelled", reach the backend as "pending".
    val response = ApiClient.service.updateRouteStatus(
        id = routeId,
        body = mapOf("status" to backendStatus),
    )
    // An HTTP error such as 500 gives success(false); only a thrown exception gives a failure.
    Result.success(response.isSuccessful)
} catch (e: Exception) {
    // Rute tetap ditandai dikunjungi meskipun request gagal
    if (newStatus.equals("completed", ignoreCase = true) || newStatus.equals("Selesai", ignoreCase = true)) {
        markRouteVisited(routeId)
    }
    Result.failure(e)
}
