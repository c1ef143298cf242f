/*
 * Declares the backend's REST endpoints as Retrofit suspend functions, which ApiClient turns into
 * an implementation bound to its current base URL and OkHttp client. Each call returns a Retrofit
 * Response, so an HTTP error status comes back as a value the caller must check with isSuccessful,
 * while network failures are thrown after the fallback interceptor's retry. Query parameters left
 * null are dropped from the URL, so calling with the defaults sends unfiltered requests. Request
 * bodies and replies are converted by Gson.
 */
package com.dorrotix.sales.data.api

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
import com.dorrotix.sales.data.model.LoginResponse
import com.dorrotix.sales.data.model.Metrics
import com.dorrotix.sales.data.model.Product
import com.dorrotix.sales.data.model.Prospect
import com.dorrotix.sales.data.model.RouteAssignmentItem
import com.dorrotix.sales.data.model.Salesman
import com.dorrotix.sales.data.model.SendMessageRequest
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface DorroTixApiService {

    // Auth
    @POST("/api/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    // Metrics
    @GET("/api/metrics")
    suspend fun getMetrics(
        @Query("start_date") startDate: String? = null,
        @Query("end_date") endDate: String? = null
    ): Response<Metrics>

    // Health
    @GET("/api/health")
    suspend fun checkHealth(): Response<Map<String, Any>>

    // Activities
    @GET("/api/activities")
    suspend fun getActivities(
        @Query("sales_id") salesId: Int? = null,
        @Query("type") type: String? = null,
        @Query("start_date") startDate: String? = null,
        @Query("end_date") endDate: String? = null,
        @Query("limit") limit: Int = 50
    ): Response<List<ActivityItem>>

    /**
     * Posts to the same path getActivities reads from; the reply is parsed as the single created
     * item. getActivities, unlike the other filters, always sends limit, 50 by default.
     */
    @POST("/api/activities")
    suspend fun createActivity(@Body request: CreateActivityRequest): Response<ActivityItem>

    // Customers
    @GET("/api/customers")
    suspend fun getCustomers(
        @Query("search") search: String? = null,
        @Query("segment") segment: String? = null,
        @Query("sales_id") salesId: Int? = null
    ): Response<List<Customer>>

    /**
     * Customer is both sent and received, so the one model has to match the request JSON and the
     * reply JSON.
     */
    @POST("/api/customers")
    suspend fun createCustomer(@Body customer: Customer): Response<Customer>

    /**
     * The path carries no id, so the customer to change is identified only through the body.
     */
    @PUT("/api/customers")
    suspend fun updateCustomer(@Body customer: Customer): Response<Customer>

    /**
     * Replies typed as Map<String, Any> are parsed by Gson without a schema, so any JSON number
     * comes back as a Double, e.g. 5 as 5.0.
     */
    @DELETE("/api/customers/{id}")
    suspend fun deleteCustomer(@Path("id") id: Int): Response<Map<String, Any>>

    // Prospects
    @GET("/api/prospects")
    suspend fun getProspects(
        @Query("sales_id") salesId: Int? = null,
        @Query("status") status: String? = null,
        @Query("search") search: String? = null
    ): Response<List<Prospect>>

    /**
     * Unlike createCustomer, the reply here is an untyped map rather than the created model.
     */
    @POST("/api/prospects")
    suspend fun createProspect(@Body request: CreateProspectRequest): Response<Map<String, Any>>

    /**
     * The prospect id goes in the path and the conversion details in the JSON body.
     */
    @POST("/api/prospects/{id}/convert")
    suspend fun convertProspect(
        @Path("id") id: Int,
        @Body request: ConvertProspectRequest
    ): Response<Map<String, Any>>

    // Salesman / Team
    @GET("/api/salesmen")
    suspend fun getSalesmen(): Response<List<Salesman>>

    /**
     * Returns the created Salesman, while updateSalesman below only returns a loose map.
     */
    @POST("/api/salesmen")
    suspend fun createSalesman(@Body salesman: Salesman): Response<Salesman>

    @PUT("/api/salesmen")
    suspend fun updateSalesman(@Body salesman: Salesman): Response<Map<String, Any>>

    @POST("/api/salesmen/location")
    suspend fun updateLocation(@Body request: LocationUpdateRequest): Response<Map<String, Any>>

    // Routes
    @GET("/api/routes")
    suspend fun getRoutes(
        @Query("sales_id") salesId: Int? = null,
        @Query("date") date: String? = null,
        @Query("status") status: String? = null,
        @Query("type") type: String? = null
    ): Response<List<RouteAssignmentItem>>

    /**
     * Gson writes the map as a flat JSON object of strings, e.g. mapOf("a" to "b") becomes
     * {"a":"b"}.
     */
    @PUT("/api/routes/{id}")
    suspend fun updateRouteStatus(
        @Path("id") id: Int,
        @Body body: Map<String, String>
    ): Response<Map<String, Any>>

    // Leaderboard
    @GET("/api/leaderboard")
    suspend fun getLeaderboard(): Response<List<LeaderboardEntry>>

    // Announcements
    @GET("/api/announcements")
    suspend fun getAnnouncements(): Response<List<Announcement>>

    // Messages / Warnings
    @GET("/api/messages")
    suspend fun getMessages(
        @Query("user_id") userId: Int,
        @Query("other_id") otherId: Int? = null
    ): Response<List<ChatMessage>>

    @POST("/api/messages")
    suspend fun sendMessage(@Body request: SendMessageRequest): Response<ChatMessage>

    /**
     * user_id is a non-null Int here, so it is always sent, unlike the optional filters elsewhere.
     */
    @GET("/api/messages/warnings")
    suspend fun getWarnings(@Query("user_id") userId: Int): Response<List<ChatMessage>>

    /**
     * No body parameter is declared; the id in the path alone names the message.
     */
    @POST("/api/messages/{id}/read")
    suspend fun markMessageRead(@Path("id") id: Int): Response<Map<String, String>>

    // Products
    @GET("/api/products")
    suspend fun getProducts(
        @Query("category") category: String? = null,
        @Query("search") search: String? = null
    ): Response<List<Product>>

    // Visit Photo Upload
    @Multipart
    @POST("/api/upload/visit-photo")
    suspend fun uploadVisitPhoto(
        @Part photo: MultipartBody.Part
    ): Response<Map<String, Any>>

    // App Version Info
    @GET("/api/app/version")
    suspend fun getAppVersion(@Query("platform") platform: String = "android"): Response<AppVersionInfo>

    // Receivables (Invoice list)
    @GET("/api/receivables/invoices")
    suspend fun getReceivables(
        @Query("status") status: String? = null,
        @Query("sales_id") salesId: Int? = null,
        @Query("customer_id") customerId: Int? = null
    ): Response<List<InvoiceReceivableItem>>
}
