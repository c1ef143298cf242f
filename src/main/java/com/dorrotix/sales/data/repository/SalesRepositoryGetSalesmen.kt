/*
 * Fetches the salesman list as a Result; a non-success response or null body becomes a failure
 * holding the HTTP code, and an exception is returned as the failure.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.model.Salesman

internal suspend fun SalesRepository.getSalesmen(): Result<List<Salesman>> {
	return try {
		val response = ApiClient.service.getSalesmen()
		if (response.isSuccessful && response.body() != null) {
			Result.success(response.body()!!)
		} else {
			Result.failure(Exception("Gagal mengambil data sales: ${response.code()}"))
		}
	} catch (e: Exception) {
		Result.failure(e)
	}
}
