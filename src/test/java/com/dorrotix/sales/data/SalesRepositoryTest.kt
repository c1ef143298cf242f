/*
 * Tests SalesRepository against the backend replacement started by StubRule, each with a fresh
 * store and settings. It checks customer scoping and search, posting and reading back activities,
 * the offline queue and its sync, including an activity queued while a sync is in flight, and the
 * role kept across a restart until logout. Two tests need no backend: timestamp parsing in
 * DateTimeUtils, and AutoHostFallbackInterceptor run on a hand-built chain that records each host
 * it is asked to reach.
 */
package com.dorrotix.sales.data

import com.dorrotix.sales.StubRule
import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.api.AutoHostFallbackInterceptor
import com.dorrotix.sales.data.model.CreateActivityRequest
import com.dorrotix.sales.stub.int
import com.dorrotix.sales.stub.str
import com.dorrotix.sales.util.DateTimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.time.Instant
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SalesRepositoryTest {
    @get:Rule val stub = StubRule()

    /**
     * Every customer returned belongs to the logged-in salesman, and a lowercase search term
     * narrows them to the one match.
     */
    @Test fun customersAreTheSalesmansOwnAndSearchNarrowsThem() = runBlocking {
        val repo = stub.loggedIn()
        val own = repo.getCustomers().getOrThrow()
        assertTrue(own.isNotEmpty())
        assertTrue(own.all { it.assignedSalesId == repo.getCurrentSalesman()!!.id })
        val found = repo.getCustomers(search = "cempaka").getOrThrow()
        assertEquals(listOf("Hotel Cempaka Indah"), found.map { it.name })
    }

    @Test fun postedActivityIsReadBack() = runBlocking {
        val repo = stub.loggedIn()
        val me = repo.getCurrentSalesman()!!.id
        // customerId 1 must come back as customer_id 1 in the backend's store.
        repo.submitActivity(CreateActivityRequest(salesId = me, customerId = 1, clientName = "Resto Sumber Rasa",
            activityType = "visit", result = "Cek stok", meatWeightKg = 12.5)).getOrThrow()
        val stored = stub.backend.store.activities.last()
        assertEquals("Cek stok", stored.str("result"))
        assertEquals(1, stored.int("customer_id"))
        // Read back from the server, the activity is no longer marked as pending sync.
        assertTrue(repo.getSalesmanActivities().getOrThrow().any { it.result == "Cek stok" && !it.isPendingSync })
    }

    @Test fun unreachableServerQueuesActivityAndSyncSendsIt() = runBlocking {
        val repo = stub.loggedIn()
        val me = repo.getCurrentSalesman()!!.id
        val before = stub.backend.store.activities.size
        // Points the repository at a URL that cannot be reached, so submitting falls back to the
        // queue.
        repo.setApiBaseUrl("http://127.0.0.2:9/")
        val queued = repo.submitActivity(CreateActivityRequest(salesId = me, clientName = "Toko Daging Barokah", activityType = "visit", result = "offline")).getOrThrow()
        assertTrue(queued.isPendingSync)
        assertEquals(1, repo.offlineQueueCount.value)
        // The sync returns how many activities it sent. Here it sends 0 and the queue still holds
        // 1.
        assertEquals(0, repo.syncOfflineQueue().getOrThrow())
        assertEquals(1, repo.offlineQueueCount.value)
        // Other calls fail instead of queuing, so only activities go to the queue.
        assertTrue(repo.getReceivableInvoices().isFailure)
        repo.setApiBaseUrl(stub.backend.baseUrl)
        // With the real backend back, one activity is sent, the queue empties, and the store gains
        // exactly that one activity.
        assertEquals(1, repo.syncOfflineQueue().getOrThrow())
        assertEquals(0, repo.offlineQueueCount.value)
        assertEquals(before + 1, stub.backend.store.activities.size)
        assertEquals("offline", stub.backend.store.activities.last().str("result"))
    }

    @Test fun activityQueuedWhileTheSyncRunsIsKept() = runBlocking {
        val repo = stub.loggedIn()
        val me = repo.getCurrentSalesman()!!.id
        repo.saveToOfflineQueue(CreateActivityRequest(salesId = me, clientName = "Toko Daging Barokah", activityType = "visit"))
        // The server is held while it answers the sync, and meanwhile another activity is queued
        val sync = synchronized(stub.backend.store) {
            val running = async(Dispatchers.IO) { repo.syncOfflineQueue() }
            // Waits until the backend thread is blocked, which proves the sync request has reached
            // it before the second save.
            while (Thread.getAllStackTraces().keys.none { it.name == "stub-backend" && it.state == Thread.State.BLOCKED }) Thread.sleep(10)
            repo.saveToOfflineQueue(CreateActivityRequest(salesId = me, clientName = "Hotel Cempaka Indah", activityType = "visit"))
            running
        }
        // The sync reports only the activity it took. The one queued during the sync is still in
        // the queue afterwards.
        assertEquals(1, sync.await().getOrThrow())
        assertEquals(1, repo.offlineQueueCount.value)
    }

    /**
     * A new repository reads the manager role from preferences, and logout removes that key.
     */
    @Test fun restartedRepositoryKeepsTheRoleUntilLogout() {
        stub.loggedIn("manager", "manager123")
        val restarted = stub.repository()
        assertEquals("manager", restarted.getCurrentSalesman()!!.role)
        restarted.logout()
        assertFalse(restarted.prefs.contains("current_sales_role"))
    }

    /**
     * Microseconds are cut to milliseconds: .906353 becomes .906 at the same UTC instant.
     */
    @Test fun microsecondTimestampsParseToTheRightInstant() {
        assertEquals(Instant.parse("2026-07-10T15:30:31.906Z").toEpochMilli(),
            DateTimeUtils.parseUtcIso("2026-07-10T15:30:31.906353+00:00")!!.time)
    }

    /** A fake chain: the first host fails, the fallback answers; no request leaves the process. */
    @Test fun failedRequestIsRetriedOnTheFallbackHostAndTheBaseUrlSwitched() {
        // Hosts the fake chain was asked to reach, in order, so the test can check which hosts
        // were tried.
        val seen = mutableListOf<String>()
        fun chain(request: Request): Interceptor.Chain = object : Interceptor.Chain {
            override fun request() = request
            override fun proceed(request: Request): Response {
                seen += request.url.host
                // Only the fallback host answers. Every other host throws IOException, like an
                // unreachable server.
                if (request.url.host != "192.168.10.248") throw IOException("unreachable")
                return Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK").build()
            }
            // The interceptor needs only request and proceed, so the other members return inert
            // values.
            override fun call(): Call = throw UnsupportedOperationException()
            override fun connection(): Connection? = null
            override fun connectTimeoutMillis() = 0
            override fun readTimeoutMillis() = 0
            override fun writeTimeoutMillis() = 0
            override fun withConnectTimeout(timeout: Int, unit: TimeUnit) = this
            override fun withReadTimeout(timeout: Int, unit: TimeUnit) = this
            override fun withWriteTimeout(timeout: Int, unit: TimeUnit) = this
        }
        // The interceptor rewrites a global base URL, so it is saved here and restored in finally
        // to keep later tests unaffected.
        val saved = ApiClient.baseUrl
        try {
            // The first host fails, the request is retried on the fallback, and the global base
            // URL switches to it with the original port.
            val response = AutoHostFallbackInterceptor().intercept(chain(Request.Builder().url("http://10.0.2.2:8000/api/health").build()))
            assertEquals(200, response.code)
            assertEquals(listOf("10.0.2.2", "192.168.10.248"), seen)
            assertEquals("http://192.168.10.248:8000/", ApiClient.baseUrl)
            try {
                // A host without a fallback gets no retry: the IOException reaches the caller, and
                // that host was the last one tried.
                AutoHostFallbackInterceptor().intercept(chain(Request.Builder().url("http://example.invalid/api/health").build()))
                fail("a host without a fallback must fail")
            } catch (e: IOException) {
                assertEquals("example.invalid", seen.last())
            }
        } finally {
            ApiClient.baseUrl = saved
        }
    }
}
