/*
 * Fetches version info for the "android" platform as a Result, so callers never see a thrown
 * exception.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.model.AppVersionInfo

suspend fun checkAppUpdate(): Result<AppVersionInfo> {
    return try {
        val resp = ApiClient.service.getAppVersion("android")
        val body = resp.body()
        // A successful status with an empty body still counts as a failure.
        if (resp.isSuccessful && body != null) Result.success(body)
        else Result.failure(Exception("HTTP ${resp.code()}: ${resp.message()}"))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
