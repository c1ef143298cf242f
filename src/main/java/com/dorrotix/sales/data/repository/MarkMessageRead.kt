package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient

/** Tandai satu pesan messaging sebagai dibaca di backend; kegagalan diabaikan. */
suspend fun markMessageRead(id: Int): Result<Unit> = try {
    ApiClient.service.markMessageRead(id)
    Result.success(Unit)
} catch (e: Exception) {
    // Any exception is swallowed and still reported as success, so callers never receive a failure
    // here.
    Result.success(Unit)
}
