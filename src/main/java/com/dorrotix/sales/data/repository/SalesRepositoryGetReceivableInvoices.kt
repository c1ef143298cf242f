package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.model.InvoiceReceivableItem

internal suspend fun SalesRepository.getReceivableInvoices(status: String): Result<List<InvoiceReceivableItem>> {
	return try {
		// With no current salesman the id is sent as null.
		val response = ApiClient.service.getReceivables(status, _currentSalesman.value?.id)
		if (response.isSuccessful && response.body() != null) {
			Result.success(response.body()!!)
		} else {
			// Failures yield an empty success, indistinguishable from having no invoices.
			Result.success(emptyList())
		}
	} catch (_: Exception) {
		Result.success(emptyList())
	}
}
