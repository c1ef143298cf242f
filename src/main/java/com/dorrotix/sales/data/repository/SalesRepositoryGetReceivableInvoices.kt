/*
 * Loads receivable invoices with the given status for the current salesman, and wraps them in a
 * Result whose failure carries the HTTP code or the thrown exception.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.model.InvoiceReceivableItem

internal suspend fun SalesRepository.getReceivableInvoices(status: String): Result<List<InvoiceReceivableItem>> {
	return try {
		// The salesman id is sent as null when no current salesman is set.
		val response = ApiClient.service.getReceivables(status, _currentSalesman.value?.id)
		if (response.isSuccessful && response.body() != null) {
			Result.success(response.body()!!)
		} else {
			// Failures are reported, so they are not taken for having no invoices.
			Result.failure(Exception("Gagal memuat piutang: HTTP ${response.code()}"))
		}
	} catch (e: Exception) {
		Result.failure(e)
	}
}
