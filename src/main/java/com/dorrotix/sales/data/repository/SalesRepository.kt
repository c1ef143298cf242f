/*
 * Keeps the sales app's session, server address and offline data on the device, and wraps each API
 * call in a suspend function that runs on the IO dispatcher. Session fields and the auth token
 * live in shared preferences and are mirrored into the current-salesman flow and into ApiClient;
 * init restores them before any call is made. When the server fails, reads fall back to JSON cache
 * files. Activity submissions that cannot reach the server go to a JSON queue file, which
 * syncOfflineQueue later replays. Most calls return Result, but the prospect, product,
 * announcement and leaderboard reads return plain lists.
 */
package com.dorrotix.sales.data.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorrotix.sales.data.api.ApiClient
import com.dorrotix.sales.data.location.GpsTracker
import com.dorrotix.sales.data.model.ActivityItem
import com.dorrotix.sales.data.model.Announcement
import com.dorrotix.sales.data.model.AppVersionInfo
import com.dorrotix.sales.data.model.ChatMessage
import com.dorrotix.sales.data.model.ConvertProspectRequest
import com.dorrotix.sales.data.model.CreateActivityRequest
import com.dorrotix.sales.data.model.CreateProspectRequest
import com.dorrotix.sales.data.model.Customer
import com.dorrotix.sales.data.model.InvoiceReceivableItem
import com.dorrotix.sales.data.model.LeaderboardEntry
import com.dorrotix.sales.data.model.LocationUpdateRequest
import com.dorrotix.sales.data.model.LoginRequest
import com.dorrotix.sales.data.model.Metrics
import com.dorrotix.sales.data.model.Product
import com.dorrotix.sales.data.model.Prospect
import com.dorrotix.sales.data.model.RouteAssignmentItem
import com.dorrotix.sales.data.model.RouteScheduleItem
import com.dorrotix.sales.data.model.Salesman
import com.dorrotix.sales.data.model.SendMessageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.Locale

/**
 * Uses the Context only for its files directory, its preferences and GpsTracker. Every instance
 * uses the same file names, so two instances share the queue and cache files but not their locks
 * or visited-route sets.
 */
class SalesRepository(private val context: Context) {
    private val gson = Gson()
    /**
     * Holds the offline activity queue, newest first. This File object is also the lock around the
     * queue writes in saveToOfflineQueue and syncOfflineQueue.
     */
    private val queueFile = File(context.filesDir, "offline_activities_queue.json")

    /**
     * Has the same path as the unscoped cache that getCustomersCacheFile(null) returns. Init and
     * logout delete it, and getCustomersFromCache reads it as a fallback when a salesman's own
     * cache file is missing.
     */
    private val customersCacheFile = File(context.filesDir, "cached_customers.json")
    private val productsCacheFile = File(context.filesDir, "cached_products.json")
    private val prospectsCacheFile = File(context.filesDir, "cached_prospects.json")
    /**
     * Holds the session fields, auth token, API base URL and visited-route sets. It is internal so
     * other code in the module can read it.
     */
    internal val prefs = context.getSharedPreferences("dorrotix_sales_prefs", Context.MODE_PRIVATE)

    /**
     * Counts the entries in the queue file. updateQueueCount refreshes it at start-up and after
     * each queue write.
     */
    private val _offlineQueueCount = MutableStateFlow(0)
    val offlineQueueCount: StateFlow<Int> = _offlineQueueCount.asStateFlow()

    /**
     * Internal and mutable so module code can set the salesman directly. Setting it here writes
     * nothing to preferences, unlike setCurrentSalesman.
     */
    internal val _currentSalesman = MutableStateFlow<Salesman?>(null)

    val currentSalesman: StateFlow<Salesman?> = _currentSalesman.asStateFlow()

    // Route IDs marked as visited today, mirrored in preferences; changed under its own lock
    private val visitedRouteIds = mutableSetOf<Int>()

    /**
     * Order matters here. loadSavedSalesman puts the token back on ApiClient before any request
     * can be built, and the queue count is seeded from disk so observers see pending items at
     * once.
     */
    init {
        loadSavedSalesman()
        updateQueueCount()

        // Restore dynamic base URL if set
        val savedUrl = prefs.getString("api_base_url", null)
        // A missing or blank saved URL leaves ApiClient.baseUrl at the value it already holds.
        if (!savedUrl.isNullOrBlank()) {
            // Auto-migrate legacy domain names to the current host
            if (savedUrl.contains("app.oldhost.example") || savedUrl.contains("api.app.newhost.example")) {
                // The prefixed forms are rewritten before the bare old host, so the prefix is
                // dropped together with the host name instead of staying in front of the new one.
                // Saving through setApiBaseUrl persists the corrected URL, so the rewrite is not
                // needed on the next start.
                val corrected = savedUrl
                    .replace("api.app.newhost.example", "app.newhost.example")
                    .replace("api.app.oldhost.example", "app.newhost.example")
                    .replace("app.oldhost.example", "app.newhost.example")
                setApiBaseUrl(corrected)
            } else {
                ApiClient.baseUrl = savedUrl
            }
        }

        // Remove the legacy shared customer cache
        if (customersCacheFile.exists()) {
            // Deletion errors are ignored, and logout tries to delete the file again.
            try { customersCacheFile.delete() } catch (_: Exception) {}
        }
    }

    /**
     * Both checks are needed: a missing key counts as logged out, and so does a stored id of 0 or
     * below.
     */
    fun isLoggedIn(): Boolean {
        return prefs.contains("current_sales_id") && prefs.getInt("current_sales_id", -1) > 0
    }

    fun logout() {
        // The id is read before the keys are removed because it is needed afterwards to build the
        // per-salesman visited-routes key.
        val currentId = _currentSalesman.value?.id ?: prefs.getInt("current_sales_id", -1)
        prefs.edit()
            .remove("current_sales_id")
            .remove("current_sales_name")
            .remove("current_sales_username")
            .remove("current_sales_email")
            .remove("current_sales_phone")
            .remove("current_sales_region")
            .remove("current_sales_division")
            .remove("current_sales_target")
            .remove("current_sales_role")
            .remove("visited_routes_today")
            .remove("auth_token")
            .apply()
        // Clear the auth token from ApiClient as well
        ApiClient.authToken = ""

        // Only a positive id has its own suffixed key. Without one, markRouteVisited uses the
        // unsuffixed key, which the edit above already removed.
        if (currentId > 0) {
            prefs.edit().remove("visited_routes_today_$currentId").apply()
        }

        // Clear cached customer list
        if (customersCacheFile.exists()) {
            try { customersCacheFile.delete() } catch (_: Exception) {}
        }

        // Reset all user-specific runtime state
        synchronized(visitedRouteIds) { visitedRouteIds.clear() }

        _currentSalesman.value = null
    }

    /**
     * Sets the URL on ApiClient and also stores it in preferences, so init restores it after a
     * restart.
     */
    fun setApiBaseUrl(url: String) {
        ApiClient.baseUrl = url
        prefs.edit().putString("api_base_url", url).apply()
    }

    fun getApiBaseUrl(): String {
        return ApiClient.baseUrl
    }

    /**
     * Writes every profile field but not the auth token, which login stores separately. The flow
     * updates at once, while apply() writes preferences asynchronously.
     */
    fun setCurrentSalesman(salesman: Salesman) {
        _currentSalesman.value = salesman
        prefs.edit()
            .putInt("current_sales_id", salesman.id)
            .putString("current_sales_name", salesman.name)
            .putString("current_sales_username", salesman.username)
            .putString("current_sales_email", salesman.email)
            .putString("current_sales_phone", salesman.phone)
            .putString("current_sales_region", salesman.region)
            .putString("current_sales_division", salesman.division)
            .putInt("current_sales_target", salesman.targetActivities)
            .putString("current_sales_role", salesman.role)
            .apply()
    }

    /**
     * Rebuilds the salesman from the session keys and is called from init and lazily from
     * getCurrentSalesman. When the session keys say logged out, it also blanks the API token so no
     * token is sent.
     */
    private fun loadSavedSalesman() {
        if (!isLoggedIn()) {
            _currentSalesman.value = null
            ApiClient.authToken = ""
            return
        }
        // Restore the auth token into ApiClient so authenticated requests work after app restart
        val savedToken = prefs.getString("auth_token", "") ?: ""
        // A blank saved token leaves ApiClient.authToken unchanged.
        if (savedToken.isNotBlank()) {
            ApiClient.authToken = savedToken
        }
        val id = prefs.getInt("current_sales_id", -1)
        val name = prefs.getString("current_sales_name", "") ?: ""
        val username = prefs.getString("current_sales_username", "") ?: ""
        val email = prefs.getString("current_sales_email", "") ?: ""
        val phone = prefs.getString("current_sales_phone", "") ?: ""
        val region = prefs.getString("current_sales_region", "") ?: ""
        val division = prefs.getString("current_sales_division", "") ?: ""
        // A missing target reads as 40, and missing strings read as empty.
        val target = prefs.getInt("current_sales_target", 40)
        val role = prefs.getString("current_sales_role", "") ?: ""
        _currentSalesman.value = Salesman(
            id = id,
            name = name,
            username = username,
            email = email,
            phone = phone,
            region = region,
            division = division,
            targetActivities = target,
            role = role
        )
    }

    /**
     * Reloads from preferences only when the flow is empty but the session keys still say logged
     * in. This way a flow cleared directly through _currentSalesman is refilled from the stored
     * session.
     */
    fun getCurrentSalesman(): Salesman? {
        if (_currentSalesman.value == null && isLoggedIn()) {
            loadSavedSalesman()
        }
        return _currentSalesman.value
    }

    /**
     * Trims the username but sends the password as given. A successful HTTP reply with no salesman
     * object becomes a failure that carries the server's message, or a fixed text when that
     * message is blank.
     */
    suspend fun login(username: String, password: String): Result<Salesman> = withContext(Dispatchers.IO) {
        try {
            val response = ApiClient.service.login(LoginRequest(username.trim(), password))
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                val salesman = body.salesman ?: return@withContext Result.failure(Exception(body.message.ifBlank { "Username atau password salah" }))
                // Store the auth token in ApiClient so all subsequent requests are authenticated
                ApiClient.authToken = body.token
                // Persist token in SharedPreferences
                prefs.edit().putString("auth_token", body.token).apply()
                // The token is already on ApiClient and saved before the salesman is published, so
                // observers of currentSalesman see a session whose token is in place.
                setCurrentSalesman(salesman)
                Result.success(salesman)
            } else {
                Result.failure(Exception("Username atau password salah"))
            }
        } catch (e: Exception) {
            // Only the server grants a session: without it the log-in fails
            if (e is java.net.UnknownHostException || e is java.net.ConnectException || e is java.net.SocketTimeoutException) {
                Result.failure(Exception("Gagal terhubung ke server. Periksa koneksi internet atau alamat server API."))
            } else {
                Result.failure(e)
            }
        }
    }

    /**
     * Does not inspect the response status or body. Any call that does not throw returns the
     * salesman that was passed in.
     */
    suspend fun createSalesman(salesman: Salesman): Result<Salesman> = withContext(Dispatchers.IO) {
        try {
            ApiClient.service.createSalesman(salesman)
            Result.success(salesman)
        } catch (e: Exception) {
            if (e is java.net.UnknownHostException || e is java.net.ConnectException || e is java.net.SocketTimeoutException) {
                Result.failure(Exception("Gagal terhubung ke server. Anda sedang di luar jangkauan atau tidak ada koneksi internet."))
            } else {
                Result.failure(e)
            }
        }
    }

    /**
     * Unlike createSalesman, a non-2xx status is reported as a failure that includes its code.
     */
    suspend fun updateSalesman(salesman: Salesman): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = ApiClient.service.updateSalesman(salesman)
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                Result.failure(Exception("Gagal memperbarui profil salesman: HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            if (e is java.net.UnknownHostException || e is java.net.ConnectException || e is java.net.SocketTimeoutException) {
                Result.failure(Exception("Gagal terhubung ke server. Periksa sambungan internet Anda."))
            } else {
                Result.failure(e)
            }
        }
    }

    /**
     * Has no cache, so any exception, network-related or not, comes back as a failure.
     */
    suspend fun getSalesmen(): Result<List<Salesman>> = withContext(Dispatchers.IO) {
        try {
            val response = ApiClient.service.getSalesmen()
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("Gagal mengambil data salesman dari server: HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * An explicit salesId always wins. Otherwise a logged-in non-admin is scoped to their own id,
     * while the admin username or a missing session gets everything. For example, with session id
     * 7 and salesId null, the request sends 7 and the reply is filtered again to assignedSalesId
     * 7, so rows for other salesmen are dropped.
     */
    suspend fun getCustomers(search: String? = null, segment: String? = null, salesId: Int? = null): Result<List<Customer>> = withContext(Dispatchers.IO) {
        val currentSales = getCurrentSalesman()
        val sid = currentSales?.id ?: prefs.getInt("current_sales_id", -1)
        // Auto-scope by logged-in salesman unless admin is viewing all
        val effectiveSalesId = salesId ?: if (sid > 0 && currentSales?.username != "admin") sid else null
        try {
            val response = ApiClient.service.getCustomers(search, segment, effectiveSalesId)
            if (response.isSuccessful && response.body() != null) {
                val customers = response.body()!!
                val filtered = if (effectiveSalesId != null) {
                    customers.filter { it.assignedSalesId == effectiveSalesId }
                } else customers
                // Only an unfiltered list is written to the cache, so the cache file for a scope
                // holds the whole scope rather than one search result. A segment of "Semua" counts
                // as no segment.
                if (search.isNullOrBlank() && (segment == null || segment == "Semua")) {
                    saveCustomersToCache(filtered, effectiveSalesId)
                }
                Result.success(filtered)
            } else {
                // A non-2xx reply is served from the cache as a success, even when the cache is
                // empty.
                Result.success(filterCachedCustomers(search, segment, effectiveSalesId))
            }
        } catch (e: Exception) {
            // A thrown error also falls back to the cache, but an empty cache turns it into a
            // failure so the caller still sees the error.
            val filteredCache = filterCachedCustomers(search, segment, effectiveSalesId)
            if (filteredCache.isNotEmpty()) {
                Result.success(filteredCache)
            } else {
                Result.failure(e)
            }
        }
    }

    suspend fun createCustomer(customer: Customer): Result<Customer> = withContext(Dispatchers.IO) {
        try {
            val currentSales = getCurrentSalesman()
            val sid = currentSales?.id ?: prefs.getInt("current_sales_id", -1)
            
            // A missing or 0 assignee is filled with the logged-in id, and with the session name
            // when none is given. An explicit assignee, or the lack of a positive id, sends the
            // customer as given.
            val enrichedCustomer = if (customer.assignedSalesId == null || customer.assignedSalesId == 0) {
                if (sid > 0) {
                    customer.copy(
                        assignedSalesId = sid,
                        assignedSalesName = customer.assignedSalesName ?: currentSales?.name
                    )
                } else {
                    customer
                }
            } else {
                customer
            }

            val response = ApiClient.service.createCustomer(enrichedCustomer)
            if (response.isSuccessful && response.body() != null) {
                val createdCustomer = response.body()!!
                // Uses the same scope rule as getCustomers without an explicit salesId, so the new
                // row lands in the cache file that getCustomers reads, including the unscoped file
                // for admin.
                val targetSalesId = if (sid > 0 && currentSales?.username != "admin") sid else null
                val currentListCache = getCustomersFromCache(targetSalesId).toMutableList()
                // Removing rows by id or code before inserting at the front keeps one row per
                // customer. For example, a cache of [A, B] plus a new B with B's code becomes [B,
                // A].
                currentListCache.removeAll { it.id == createdCustomer.id || it.code == createdCustomer.code }
                currentListCache.add(0, createdCustomer)
                saveCustomersToCache(currentListCache, targetSalesId)
                Result.success(createdCustomer)
            } else {
                Result.failure(Exception("Gagal menambahkan outlet: HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Reads the flow directly, so no salesman means an empty list. Queued local activities come
     * first, then the server list. Both the non-2xx path and the exception path still succeed with
     * just the queued items.
     */
    suspend fun getSalesmanActivities(limit: Int = 100): Result<List<ActivityItem>> = withContext(Dispatchers.IO) {
        val sid = _currentSalesman.value?.id ?: 0
        if (sid <= 0) return@withContext Result.success(emptyList())

        try {
            val response = ApiClient.service.getActivities(sid, limit = limit)
            if (response.isSuccessful && response.body() != null) {
                val activitiesFromApi = response.body()!!
                val local = getOfflineQueue().filter { it.salesId == sid }
                Result.success(local + activitiesFromApi)
            } else {
                Result.success(getOfflineQueue().filter { it.salesId == sid })
            }
        } catch (e: Exception) {
            Result.success(getOfflineQueue().filter { it.salesId == sid })
        }
    }

    /**
     * Server only with no cache, so when offline it fails with the connection message.
     */
    suspend fun getMetrics(): Result<Metrics> = withContext(Dispatchers.IO) {
        try {
            val response = ApiClient.service.getMetrics()
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("Gagal mengambil data statistik dari server: HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            if (e is java.net.UnknownHostException || e is java.net.ConnectException || e is java.net.SocketTimeoutException) {
                Result.failure(Exception("Gagal mengambil data dari server. Tidak ada sambungan internet."))
            } else {
                Result.failure(e)
            }
        }
    }

    /**
     * A non-2xx reply fails with the raw error body, or a default text when there is none. Only
     * the three network exceptions queue the request, and those callers get a success whose item
     * differs from a server result mainly by isPendingSync and its local createdAt text.
     */
    suspend fun submitActivity(request: CreateActivityRequest): Result<ActivityItem> = withContext(Dispatchers.IO) {
        try {
            val response = ApiClient.service.createActivity(request)
            if (response.isSuccessful && response.body() != null) {
                val resultItem = response.body()!!
                
                // Mark route as visited locally
                if (request.activityType == "request_pickup") {
                    markRouteVisited(-1)
                }

                Result.success(resultItem)
            } else {
                val err = response.errorBody()?.string() ?: "Gagal mencatat visit"
                Result.failure(Exception("Error Server (HTTP ${response.code()}): $err"))
            }
        } catch (e: Exception) {
            if (e is java.net.UnknownHostException || e is java.net.ConnectException || e is java.net.SocketTimeoutException) {
                // Offline Storage: Queue the activity to disk
                val savedOffline = saveToOfflineQueue(request)
                Result.success(savedOffline)
            } else {
                Result.failure(e)
            }
        }
    }

    /**
     * Reading, prepending and writing all run under the queueFile lock, so two submissions on this
     * instance cannot overwrite each other's entry.
     */
    internal fun saveToOfflineQueue(request: CreateActivityRequest): ActivityItem = synchronized(queueFile) {
        val queue = getOfflineQueue().toMutableList()
        
        // The id is the clock in milliseconds modulo 100000, so it lies between 0 and 99999. For
        // example, a clock ending in 1234567 gives 34567.
        val offlineActivity = ActivityItem(
            id = (System.currentTimeMillis() % 100000).toInt(),
            salesId = request.salesId,
            customerId = request.customerId,
            clientName = request.clientName,
            activityType = request.activityType,
            location = request.location,
            result = request.result,
            orderValue = request.orderValue,
            meatWeightKg = request.meatWeightKg,
            createdAt = "Baru Saja (Tersimpan Lokal)",
            isPendingSync = true
        )

        // Putting the entry at index 0 keeps the newest first, and getSalesmanActivities shows the
        // queue in that order ahead of the server items.
        queue.add(0, offlineActivity)
        saveQueueToFile(queue)
        updateQueueCount()
        
        offlineActivity
    }

    /**
     * A missing file, unreadable JSON or a null parse all give an empty list. A corrupted queue
     * file therefore reads as empty and is overwritten on the next write.
     */
    private fun getOfflineQueue(): List<ActivityItem> {
        if (!queueFile.exists()) return emptyList()
        return try {
            val json = queueFile.readText()
            val type = object : TypeToken<List<ActivityItem>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Write errors are swallowed, and the callers still refresh the count from whatever the file
     * then holds.
     */
    private fun saveQueueToFile(queue: List<ActivityItem>) {
        try {
            val json = gson.toJson(queue)
            queueFile.writeText(json)
        } catch (e: Exception) {
        }
    }

    /**
     * Counts by reading the file again, so the flow reflects what is on disk rather than the list
     * just built.
     */
    private fun updateQueueCount() {
        _offlineQueueCount.value = getOfflineQueue().size
    }

    /**
     * Replays a snapshot of the queue one request at a time outside the lock, so new submissions
     * are not blocked while it runs. Items that get a non-2xx reply or throw stay queued, and the
     * count of accepted items is returned. For example, a snapshot of 3 where 2 succeed, plus 1
     * item queued meanwhile, leaves 2 items on disk and returns 2.
     */
    suspend fun syncOfflineQueue(): Result<Int> = withContext(Dispatchers.IO) {
        val queue = getOfflineQueue()
        if (queue.isEmpty()) return@withContext Result.success(0)

        var successCount = 0
        val remainingQueue = mutableListOf<ActivityItem>()

        for (activity in queue) {
            try {
                // The request is rebuilt from the same fields that saveToOfflineQueue copied in.
                // The local id, createdAt and isPendingSync are not sent.
                val req = CreateActivityRequest(
                    salesId = activity.salesId,
                    customerId = activity.customerId,
                    clientName = activity.clientName,
                    activityType = activity.activityType,
                    location = activity.location,
                    result = activity.result,
                    orderValue = activity.orderValue,
                    meatWeightKg = activity.meatWeightKg
                )
                val response = ApiClient.service.createActivity(req)
                if (response.isSuccessful) {
                    successCount++
                } else {
                    remainingQueue.add(activity)
                }
            } catch (e: Exception) {
                remainingQueue.add(activity)
            }
        }

        // Activities queued while the loop ran are not in its snapshot: they stay
        synchronized(queueFile) {
            // Membership uses ActivityItem equality. File entries missing from the snapshot are
            // the ones added during the loop, and they are kept ahead of the items that failed.
            saveQueueToFile(getOfflineQueue().filter { it !in queue } + remainingQueue)
            updateQueueCount()
        }
        Result.success(successCount)
    }

    /**
     * Returns success(false), not a failure, when there is no salesman or the id is not positive.
     * Otherwise it returns success carrying whether the HTTP call succeeded, and only a thrown
     * error becomes a failure. A blank name becomes "Patroli " plus the region, and a null battery
     * level is read from GpsTracker.
     */
    suspend fun sendLocationUpdate(latitude: Double, longitude: Double, accuracy: Float = 0f, locationName: String = "", batteryLevel: Int? = null): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val salesman = _currentSalesman.value ?: return@withContext Result.success(false)
            val sid = salesman.id
            if (sid <= 0) return@withContext Result.success(false)

            val resolvedName = locationName.ifBlank { "Patroli ${salesman.region}" }
            val battery = batteryLevel ?: GpsTracker(context).getBatteryLevel()
            val req = LocationUpdateRequest(
                salesId = sid,
                latitude = latitude,
                longitude = longitude,
                locationName = resolvedName,
                batteryLevel = battery
            )

            val response = ApiClient.service.updateLocation(req)
            Result.success(response.isSuccessful)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getTodayRouteSchedule(): Result<List<RouteScheduleItem>> = withContext(Dispatchers.IO) {
        try {
            val currentSales = getCurrentSalesman()
            val salesId = currentSales?.id ?: prefs.getInt("current_sales_id", -1)
            if (salesId <= 0) return@withContext Result.success(emptyList())

            // Refreshes the in-memory visited set from preferences before mapping, so marks saved
            // earlier, even by a previous process, still show as done.
            val savedVisited = prefs.getStringSet("visited_routes_today_$salesId", emptySet())
                ?: prefs.getStringSet("visited_routes_today", emptySet()) // fallback to legacy
                ?: emptySet()
            synchronized(visitedRouteIds) {
                visitedRouteIds.clear()
                visitedRouteIds.addAll(savedVisited.mapNotNull { it.toIntOrNull() })
            }

            // A failed request is treated like a missing response
            val response = try {
                ApiClient.service.getRoutes(salesId = salesId)
            } catch (e: Exception) {
                null
            }
            // A 2xx reply with a null body maps to an empty schedule. Any other status, or a
            // request that threw, goes to the failure branch.
            if (response != null && response.isSuccessful) {
                val apiRoutes = response.body() ?: emptyList()
                // Sort by planned time, then priority, then outlet name, and use that
                // 1-based order as the visit counter.
                val mapped = apiRoutes
                    .sortedWith(
                        compareBy<RouteAssignmentItem> { it.plannedTime }
                            .thenBy { it.priority.lowercase() }
                            .thenBy { it.outletName.lowercase() }
                    )
                    .mapIndexed { index, r ->
                        val isCompleted = synchronized(visitedRouteIds) { visitedRouteIds.contains(r.id) } || r.status.equals("completed", ignoreCase = true)
                        // Completion, from either the local visited set or the server status, wins
                        // over in_progress. For example, a route the server still marks
                        // in_progress but that was marked visited locally shows as done.
                        val mappedStatus = when {
                            isCompleted -> "Selesai"
                            r.status.equals("in_progress", ignoreCase = true) -> "Sedang Berlangsung"
                            else -> "Belum Dikunjungi"
                        }
                        
                        // Map route type to labels matching app flow
                        val type = r.routeType.lowercase()
                        // Route types are matched after lowercasing, so any other value, including
                        // a blank one, gets the visit label.
                        val mappedVisitType = when (type) {
                            "penagihan" -> "TAGIHAN PIUTANG"
                            "buat so" -> "SALES ORDER (SO)"
                            else -> "VISIT & KUNJUNGAN"
                        }

                        // Format recommended planned time
                        val mappedTime = if (r.plannedTime.isBlank()) "09:00 WIB" else {
                            // The sort above compares times as strings, so a blank time sorts
                            // first yet is shown as 09:00 WIB. A time of 14:00 becomes "14:00
                            // WIB", and a time already containing "wib" in any case is kept as it
                            // is.
                            if (r.plannedTime.contains("WIB", ignoreCase = true)) r.plannedTime else "${r.plannedTime} WIB"
                        }
                        
                        // Read local master customer from cached file to look up coordinates
                        val cachedCustomers = getCustomersFromCache(salesId)
                        // A positive customerId is matched by id only. Otherwise the outlet name
                        // is matched ignoring case, and the first match wins.
                        val matchingCust = if ((r.customerId ?: 0) > 0) {
                            cachedCustomers.find { it.id == r.customerId }
                        } else {
                            cachedCustomers.find { it.name.equals(r.outletName, ignoreCase = true) }
                        }
                        // A server coordinate that is null or exactly 0.0 is replaced by the
                        // cached customer's value, and stays 0.0 when no customer matches.
                        val mappedLat = if (r.latitude == null || r.latitude == 0.0) matchingCust?.latitude ?: 0.0 else r.latitude
                        val mappedLng = if (r.longitude == null || r.longitude == 0.0) matchingCust?.longitude ?: 0.0 else r.longitude

                        // orderIndex is the 1-based position after sorting. A blank address, city
                        // or purpose gets a fixed text, with the address numbered index*12+8, so
                        // the third route (index 2) gets 32.
                        RouteScheduleItem(
                            id = r.id,
                            orderIndex = index + 1,
                            customerId = r.customerId ?: 0,
                            customerCode = r.customerCode,
                            outletName = r.outletName,
                            address = if (r.address.isNotBlank()) r.address else "Jl. Raya Industri Pangan No. ${index * 12 + 8}",
                            city = if (r.city.isNotBlank()) r.city else "Jabodetabek",
                            contactPerson = r.contactPerson,
                            phone = r.phone,
                            plannedDate = r.plannedDate,
                            plannedTime = mappedTime,
                            targetPurpose = if (r.targetPurpose.isNotBlank()) r.targetPurpose else "Kunjungan & Verifikasi Operasional Daging",
                            status = mappedStatus,
                            routeType = r.routeType.lowercase(),
                            priority = r.priority.lowercase(),
                            notes = r.notes,
                            latitude = mappedLat,
                            longitude = mappedLng
                        )
                    }
                Result.success(mapped)
            } else {
                // No usable response is reported, not shown as an empty schedule
                Result.failure(Exception("Gagal memuat jadwal rute: ${response?.let { "HTTP ${it.code()}" } ?: "server tidak dapat dihubungi"}"))
            }
        } catch (e: Exception) {
            // Errors outside the request itself, such as those thrown while mapping, end up here
            // as a failure.
            Result.failure(e)
        }
    }

    /**
     * Adds the id and takes a string copy under the lock, then writes that copy outside the lock,
     * so preferences receive a new set rather than the live one. Without a positive id, the
     * unsuffixed key is used.
     */
    fun markRouteVisited(routeId: Int) {
        val currentSales = getCurrentSalesman()
        val salesId = currentSales?.id ?: prefs.getInt("current_sales_id", -1)
        val stringSet = synchronized(visitedRouteIds) {
            visitedRouteIds.add(routeId)
            visitedRouteIds.map { it.toString() }.toSet()
        }
        val prefKey = if (salesId > 0) "visited_routes_today_$salesId" else "visited_routes_today"
        prefs.edit().putStringSet(prefKey, stringSet).apply()
    }

    /**
     * Reports success(true) whether the server accepted, refused or could not be reached. The
     * server only counts as accepting when the body's success entry is true. On every path, a
     * status of exactly "completed" is also added to the visited set, which getTodayRouteSchedule
     * treats as done.
     */
    suspend fun updateRouteStatus(routeId: Int, newStatus: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val response = ApiClient.service.updateRouteStatus(routeId, mapOf("status" to newStatus))
            if (response.isSuccessful && response.body()?.get("success") == true) {
                if (newStatus == "completed") {
                    markRouteVisited(routeId)
                }
                Result.success(true)
            } else {
                // Offline Fallback: Save status locally
                if (newStatus == "completed") {
                    markRouteVisited(routeId)
                }
                Result.success(true)
            }
        } catch (e: Exception) {
            // Offline Fallback
            if (newStatus == "completed") {
                markRouteVisited(routeId)
            }
            Result.success(true)
        }
    }

    /**
     * Server only with no cache, and the status filter is passed to the API as given.
     */
    suspend fun getReceivableInvoices(status: String? = null): Result<List<InvoiceReceivableItem>> = withContext(Dispatchers.IO) {
        try {
            val response = ApiClient.service.getReceivables(status)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("Gagal memuat piutang: HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Scoping follows getCustomers, and forCurrentSalesOnly=false also lifts it. The cache is
     * written only for an unscoped, unfiltered list, so a scoped salesman's fallback reads the
     * last unscoped list filtered by salesOwnerId. Errors are not reported: a non-2xx reply or an
     * exception yields the filtered cache, which may be empty.
     */
    suspend fun getProspects(status: String? = null, search: String? = null, forCurrentSalesOnly: Boolean = true): List<Prospect> = withContext(Dispatchers.IO) {
        val currentSales = getCurrentSalesman()
        val sid = currentSales?.id ?: prefs.getInt("current_sales_id", -1)
        // Auto-filter to this salesman unless admin mode
        val effectiveSalesId = if (forCurrentSalesOnly && sid > 0 && currentSales?.username != "admin") sid else null
        try {
            val res = ApiClient.service.getProspects(salesId = effectiveSalesId, status = status, search = search)
            if (res.isSuccessful && res.body() != null) {
                val prospects = res.body()!!
                val filtered = if (effectiveSalesId != null) {
                    prospects.filter { it.salesOwnerId == effectiveSalesId }
                } else prospects
                if (status == null && search.isNullOrBlank() && effectiveSalesId == null) {
                    saveProspectsToCache(filtered)
                }
                filtered
            } else {
                filterCachedProspects(status, search, effectiveSalesId)
            }
        } catch (e: Exception) {
            filterCachedProspects(status, search, effectiveSalesId)
        }
    }

    suspend fun createProspect(request: CreateProspectRequest): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val currentSales = getCurrentSalesman()
            val sid = currentSales?.id ?: prefs.getInt("current_sales_id", -1)

            // A missing or 0 owner is filled with the logged-in id, mirroring createCustomer.
            // Nothing is cached.
            val finalReq = if (request.salesOwnerId == null || request.salesOwnerId == 0) {
                if (sid > 0) {
                    request.copy(salesOwnerId = sid)
                } else {
                    request
                }
            } else {
                request
            }

            val res = ApiClient.service.createProspect(finalReq)
            if (res.isSuccessful) {
                Result.success(Unit)
            } else {
                Result.failure(Exception("Gagal menambahkan prospek: ${res.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun convertProspect(id: Int, request: ConvertProspectRequest): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val res = ApiClient.service.convertProspect(id, request)
            if (res.isSuccessful) Result.success(Unit) else Result.failure(Exception("Gagal mengonversi prospek."))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Works like getProspects without scoping. Only an unfiltered reply refreshes the cache, and
     * any failure returns the filtered cache.
     */
    suspend fun getProducts(category: String? = null, search: String? = null): List<Product> = withContext(Dispatchers.IO) {
        try {
            val res = ApiClient.service.getProducts(category = category, search = search)
            if (res.isSuccessful && res.body() != null) {
                val products = res.body()!!
                // Save to cache on success
                if (category == null && search.isNullOrBlank()) {
                    saveProductsToCache(products)
                }
                products
            } else {
                filterCachedProducts(category, search)
            }
        } catch (e: Exception) {
            filterCachedProducts(category, search)
        }
    }

    // --- Per-Salesman Customer Cache Helpers ---

    private fun getCustomersCacheFile(salesId: Int?): File {
        // Null and ids of 0 or below share the unscoped file, which has the same path as
        // customersCacheFile. For example, id 7 maps to cached_customers_7.json.
        return if (salesId != null && salesId > 0) {
            File(context.filesDir, "cached_customers_$salesId.json")
        } else {
            File(context.filesDir, "cached_customers.json")
        }
    }

    /**
     * Write errors are swallowed, and the callers still return the list they hold.
     */
    private fun saveCustomersToCache(list: List<Customer>, salesId: Int? = null) {
        try {
            val targetFile = getCustomersCacheFile(salesId)
            targetFile.writeText(gson.toJson(list))
        } catch (e: Exception) {
        }
    }

    private fun getCustomersFromCache(salesId: Int? = null): List<Customer> {
        val targetFile = getCustomersCacheFile(salesId)
        // When the salesman's own file does not exist, the shared file is read and filtered by
        // assignedSalesId so that a shared list can still serve a scoped read. A parse error gives
        // an empty list.
        if (!targetFile.exists()) {
            if (customersCacheFile.exists()) {
                return try {
                    val json = customersCacheFile.readText()
                    val type = object : TypeToken<List<Customer>>() {}.type
                    val list: List<Customer> = gson.fromJson(json, type) ?: emptyList()
                    if (salesId != null && salesId > 0) {
                        list.filter { it.assignedSalesId == salesId }
                    } else {
                        list
                    }
                } catch (e: Exception) {
                    emptyList()
                }
            }
            return emptyList()
        }
        return try {
            val json = targetFile.readText()
            val type = object : TypeToken<List<Customer>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun filterCachedCustomers(search: String?, segment: String?, salesId: Int? = null): List<Customer> {
        val all = getCustomersFromCache(salesId)
        // The query is trimmed and lowercased, so " Abc " matches any row whose name, code, city,
        // contactPerson or preferredCuts contains "abc".
        val q = search?.trim()?.lowercase() ?: ""
        return all.filter {
            // A null or non-positive salesId skips this check. Otherwise it keeps rows of other
            // salesmen out, whichever file was read.
            val matchesSalesman = salesId == null || salesId <= 0 || it.assignedSalesId == salesId
            val matchesSearch = q.isEmpty() || it.name.lowercase().contains(q) || it.code.lowercase().contains(q) ||
                    it.city.lowercase().contains(q) || it.contactPerson.lowercase().contains(q) || it.preferredCuts.lowercase().contains(q)
            val matchesSegment = segment == null || segment == "Semua" || it.segment.equals(segment, ignoreCase = true)
            matchesSalesman && matchesSearch && matchesSegment
        }
    }

    internal fun saveProductsToCache(list: List<Product>) {
        try {
            productsCacheFile.writeText(gson.toJson(list))
        } catch (e: Exception) {
        }
    }

    private fun getProductsFromCache(): List<Product> {
        if (!productsCacheFile.exists()) return emptyList()
        return try {
            val json = productsCacheFile.readText()
            val type = object : TypeToken<List<Product>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * A category of null or "Semua" means any category, and the category match ignores case.
     */
    internal fun filterCachedProducts(category: String?, search: String?): List<Product> {
        val all = getProductsFromCache()
        val q = search?.trim()?.lowercase() ?: ""
        return all.filter {
            val matchesSearch = q.isEmpty() || it.name.lowercase().contains(q) || it.code.lowercase().contains(q) || it.description.lowercase().contains(q)
            val matchesCategory = category == null || category == "Semua" || it.category.equals(category, ignoreCase = true)
            matchesSearch && matchesCategory
        }
    }

    private fun saveProspectsToCache(list: List<Prospect>) {
        try {
            prospectsCacheFile.writeText(gson.toJson(list))
        } catch (e: Exception) {
        }
    }

    private fun getProspectsFromCache(): List<Prospect> {
        if (!prospectsCacheFile.exists()) return emptyList()
        return try {
            val json = prospectsCacheFile.readText()
            val type = object : TypeToken<List<Prospect>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun filterCachedProspects(status: String?, search: String?, salesId: Int? = null): List<Prospect> {
        val all = getProspectsFromCache()
        val q = search?.trim()?.lowercase() ?: ""
        return all.filter {
            // Same rules as filterCachedCustomers. The search covers namaToko, namaPic, noWa, code
            // and area, each lowercased.
            val matchesSales = salesId == null || salesId <= 0 || it.salesOwnerId == salesId
            val matchesStatus = status == null || status == "Semua" || it.status.equals(status, ignoreCase = true)
            val matchesSearch = q.isEmpty() || it.namaToko.lowercase().contains(q) || it.namaPic.lowercase().contains(q) || it.noWa.lowercase().contains(q) || it.code.lowercase().contains(q) || it.area.lowercase().contains(q)
            matchesSales && matchesStatus && matchesSearch
        }
    }

    /**
     * Every failure, HTTP or thrown, reads as an empty list of announcements.
     */
    suspend fun getAnnouncements(): List<Announcement> = withContext(Dispatchers.IO) {
        try {
            val res = ApiClient.service.getAnnouncements()
            if (res.isSuccessful && res.body() != null) res.body()!!
            else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * As with announcements, any failure gives an empty leaderboard rather than an error.
     */
    suspend fun getLeaderboard(): List<LeaderboardEntry> = withContext(Dispatchers.IO) {
        try {
            val res = ApiClient.service.getLeaderboard()
            if (res.isSuccessful && res.body() != null) {
                res.body()!!
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getMessages(otherId: Int = 1): Result<List<ChatMessage>> = withContext(Dispatchers.IO) {
        val sales = getCurrentSalesman()
        // Without a session salesman, the id comes from preferences with a fixed default. otherId
        // defaults to 1.
        val salesId = sales?.id ?: prefs.getInt("current_sales_id", 2)
        try {
            val resp = ApiClient.service.getMessages(salesId, otherId)
            if (resp.isSuccessful && resp.body() != null) {
                Result.success(resp.body()!!)
            } else {
                Result.failure(Exception("Gagal mengambil pesan (HTTP ${resp.code()})"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun sendMessage(
        receiverId: Int = 1,
        receiverName: String = "Admin Pusat",
        message: String,
        messageType: String = "chat",
        priority: String = "normal"
    ): Result<ChatMessage> = withContext(Dispatchers.IO) {
        // The sender role is always "sales". Thrown errors are rewrapped with their localized
        // message, so the caller loses the original exception type.
        val sales = getCurrentSalesman()
        val salesId = sales?.id ?: prefs.getInt("current_sales_id", 2)
        val salesName = sales?.name ?: prefs.getString("current_sales_name", "Rina Wijaya") ?: "Salesman"
        val req = SendMessageRequest(
            senderId = salesId,
            senderName = salesName,
            senderRole = "sales",
            receiverId = receiverId,
            receiverName = receiverName,
            message = message,
            messageType = messageType,
            priority = priority
        )
        try {
            val resp = ApiClient.service.sendMessage(req)
            if (resp.isSuccessful && resp.body() != null) {
                Result.success(resp.body()!!)
            } else {
                Result.failure(Exception("Gagal mengirim pesan (HTTP ${resp.code()})"))
            }
        } catch (e: Exception) {
            Result.failure(Exception("Koneksi gagal: ${e.localizedMessage ?: "Tidak dapat terhubung ke server"}"))
        }
    }

    /**
     * Sends the file as the multipart field "photo" with type image/jpeg. The URL is taken from
     * "photo_url", or else "url", and must be a non-blank string; otherwise the call fails with
     * the HTTP code. A thrown error instead succeeds with a fixed prefix plus the file name, which
     * callers receive in place of a URL.
     */
    suspend fun uploadVisitPhoto(file: File): Result<String> = withContext(Dispatchers.IO) {
        try {
            val requestFile = file.asRequestBody("image/jpeg".toMediaType())
            val part = MultipartBody.Part.createFormData("photo", file.name, requestFile)
            val resp = ApiClient.service.uploadVisitPhoto(part)
            val url = resp.body()?.let { (it["photo_url"] ?: it["url"]) as? String }
            if (resp.isSuccessful && !url.isNullOrBlank()) {
                Result.success(url)
            } else {
                Result.failure(Exception("Foto bukti gagal diunggah (HTTP ${resp.code()}). Ambil ulang foto lalu simpan lagi."))
            }
        } catch (e: Exception) {
            // Degrade gracefully if offline
            Result.success("offline-upload-pending-${file.name}")
        }
    }

    /**
     * Server only, and any non-2xx status is a failure without the code.
     */
    suspend fun markMessageRead(id: Int): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val resp = ApiClient.service.markMessageRead(id)
            if (resp.isSuccessful) Result.success(Unit) else Result.failure(Exception("Gagal menandai pesan sebagai dibaca"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Any failure reads as no warnings, unlike getMessages, which reports failures.
     */
    suspend fun getWarnings(): Result<List<ChatMessage>> = withContext(Dispatchers.IO) {
        val sales = getCurrentSalesman()
        val salesId = sales?.id ?: prefs.getInt("current_sales_id", 2)
        try {
            val resp = ApiClient.service.getWarnings(salesId)
            if (resp.isSuccessful && resp.body() != null) {
                Result.success(resp.body()!!)
            } else {
                Result.success(emptyList())
            }
        } catch (e: Exception) {
            Result.success(emptyList())
        }
    }

    /**
     * Has no fallback, so a failure here means the version check could not be made.
     */
    suspend fun checkAppUpdate(): Result<AppVersionInfo> = withContext(Dispatchers.IO) {
        try {
            val response = ApiClient.service.getAppVersion()
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("Server gagal merespon pengecekan versi."))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
