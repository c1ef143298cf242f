/*
 * Fetches announcements and returns an empty list on an error status, a null body or an exception,
 * so a failure looks like having no data.
 */
package com.dorrotix.sales.data.repository

import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.model.Announcement

suspend fun getAnnouncements(): List<Announcement> {
    return try {
        val res = ApiClient.service.getAnnouncements()
        if (res.isSuccessful) res.body() ?: emptyList() else emptyList()
    } catch (e: Exception) {
        emptyList()
    }
}
