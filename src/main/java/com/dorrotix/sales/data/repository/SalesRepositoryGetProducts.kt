/*
 * Fetches products from the API and caches the unfiltered list; on an error response, a null body
 * or an exception, it filters the cached products by the same category and search instead.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.model.Product

internal suspend fun SalesRepository.getProducts(category: String? = null, search: String? = null): List<Product> {
	return try {
		val res = ApiClient.service.getProducts(category, search)
		if (res.isSuccessful && res.body() != null) {
			val list = res.body()!!
			// Only the unfiltered list is cached
			if (category == null && search.isNullOrBlank()) {
				saveProductsToCache(list)
			}
			list
		} else {
			filterCachedProducts(category, search)
		}
	} catch (e: Exception) {
		filterCachedProducts(category, search)
	}
}
