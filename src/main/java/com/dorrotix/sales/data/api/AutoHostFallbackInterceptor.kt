package com.dorrotix.sales.data.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that retries a failed request on a fallback host and, if that
 * succeeds, switches the base URL of ApiClient to the fallback host.
 */
class AutoHostFallbackInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val originalUrl = originalRequest.url

        try {
            return chain.proceed(originalRequest)
        } catch (e: Exception) {
            val currentHost = originalUrl.host
            val fallbackHost = when (currentHost) {
                "api.sfa.company-two.example" -> "sfa.company-one.example"
                "sfa.company-two.example" -> "sfa.company-one.example"
                "api.sfa.company-one.example" -> "sfa.company-one.example"
                "10.0.2.2" -> "192.168.10.248"
                "192.168.10.248" -> "10.0.2.2"
                "127.0.0.1" -> "10.0.2.2"
                "localhost" -> "10.0.2.2"
                else -> null
            }
            if (fallbackHost != null) {
                val newUrl = originalUrl.newBuilder()
                    .host(fallbackHost)
                    .build()
                    
                val newRequest = originalRequest.newBuilder()
                    .url(newUrl)
                    .build()
                try {
                    val response = chain.proceed(newRequest)
                    // If fallback succeeded, update base URL dynamically!
                    val port = if (newUrl.port != 80 && newUrl.port != 443) ":${newUrl.port}" else ""
                    val newBaseUrl = "${newUrl.scheme}://${newUrl.host}$port/"
                    
                    // Set the base URL on ApiClient so all future clients use this host
                    ApiClient.baseUrl = newBaseUrl
                    
                    return response
                } catch (fallbackException: Exception) {
                    throw e
                }
            }
            throw e
        }
    }
}
