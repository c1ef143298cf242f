/*
 * Builds and caches the one Retrofit service the app uses to reach the backend. getService creates
 * it lazily from baseUrl, an OkHttp client with header, host-fallback and logging interceptors,
 * and Gson. The cached service is reused until baseUrl is assigned, whose setter drops the cache
 * so the next getService call rebuilds against the new host. authToken is read on every request by
 * the first interceptor, so changing it needs no rebuild. AutoHostFallbackInterceptor assigns
 * baseUrl after a retry on another host succeeds.
 */
package com.dorrotix.sales.data.api

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The server the app talks to until the user sets another one (LoginScreen's server dialog, Settings). */
const val DEFAULT_API_BASE_URL = "https://sfa.company-one.example/"

object ApiClient {
    var baseUrl: String = DEFAULT_API_BASE_URL
        // Synchronized with getService, so a reset never lands between its creation and return
        @Synchronized set(value) {
            // Ensure trailing slash
            field = if (value.endsWith("/")) value else "$value/"
            // Reset instances when base URL changes
            retrofitInstance = null
            apiServiceInstance = null
        }

    private var apiServiceInstance: DorroTixApiService? = null
    private var retrofitInstance: Retrofit? = null

    /** Bearer token sent with each request when not blank */
    var authToken: String = ""

    /**
     * Renamed on the JVM because the var above already compiles to setAuthToken(String); both
     * write the same field.
     */
    @JvmName("updateAuthToken")
    fun setAuthToken(token: String) {
        authToken = token
    }

    /**
     * The getter is named service on the JVM so it does not clash with the getService function it
     * delegates to.
     */
    val service: DorroTixApiService
        @JvmName("service") get() = getService()

    /**
     * Creates a TrustManager that checks the default trust store. A certificate whose chain
     * that check refuses is refused: names in the subject or issuer prove nothing.
     */
    private fun createDelegatingTrustManager(): Pair<SSLSocketFactory, X509TrustManager>? {
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers
            // Returns null when no X509 manager is offered; getOkHttpClient then leaves OkHttp's
            // own TLS setup in place.
            val defaultTrustManager = trustManagers.filterIsInstance<X509TrustManager>().firstOrNull() ?: return null
            
            // Each check and the issuer list are forwarded unchanged, so this manager accepts
            // exactly what the default one accepts.
            val delegatingTrustManager = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                    defaultTrustManager.checkClientTrusted(chain, authType)
                }

                override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                    defaultTrustManager.checkServerTrusted(chain, authType)
                }

                override fun getAcceptedIssuers(): Array<X509Certificate> {
                    return defaultTrustManager.acceptedIssuers
                }
            }

            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<TrustManager>(delegatingTrustManager), SecureRandom())
            return Pair(sslContext.socketFactory, delegatingTrustManager)
        } catch (e: Exception) {
            // Any setup failure is swallowed and treated the same as a missing manager.
            return null
        }
    }

    private fun getOkHttpClient(): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            // Bodies carry passwords and tokens: only request lines and headers are logged
            level = HttpLoggingInterceptor.Level.HEADERS
            // The header is still sent; only its value is masked in the log output.
            redactHeader("Authorization")
        }

        val sslFactoryPair = createDelegatingTrustManager()

        // Application interceptors run in the order added, so the header step runs first and the
        // fallback retry and the logger both see the Authorization and platform headers.
        val builder = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val original = chain.request()
                val requestBuilder = original.newBuilder()
                // A blank token, as at startup, sends no Authorization header at all; since
                // authToken is read per request, a later login applies from the next call on.
                if (authToken.isNotBlank()) {
                    requestBuilder.header("Authorization", "Bearer $authToken")
                }
                requestBuilder.header("X-Client-Platform", "android")
                chain.proceed(requestBuilder.build())
            }
            .addInterceptor(AutoHostFallbackInterceptor())
            .addInterceptor(loggingInterceptor)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)

        if (sslFactoryPair != null) {
            builder.sslSocketFactory(sslFactoryPair.first, sslFactoryPair.second)
        }

        return builder.build()
    }

    @Synchronized
    fun getService(): DorroTixApiService {
        // Built once per baseUrl; a baseUrl change nulls this field, so the next call here also
        // builds a fresh OkHttp client.
        if (apiServiceInstance == null) {
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            retrofitInstance = retrofit
            apiServiceInstance = retrofit.create(DorroTixApiService::class.java)
        }
        // Non-null here because the block above assigns it while holding the same lock the baseUrl
        // setter takes.
        return apiServiceInstance!!
    }
}
