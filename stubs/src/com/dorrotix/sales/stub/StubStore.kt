// Backend replacement ("stub") for tests and the app launcher; this is NOT the real server.
// In-memory data loaded from a seed file; every answer is computed from this data.
package com.dorrotix.sales.stub

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/** A stored upload: the bytes and the content type the client sent. */
class StoredFile(val bytes: ByteArray, val contentType: String)

/**
 * All collections are plain lists of Gson [JsonObject]s keyed like the app's models
 * (the @SerializedName values). The server handles every request inside `synchronized(store)`;
 * tests reading while the server runs may do the same.
 */
class StubStore(seedFile: File) {
    val salesmen = mutableListOf<JsonObject>()      // includes "password" and "role"
    val customers = mutableListOf<JsonObject>()
    val products = mutableListOf<JsonObject>()
    val prospects = mutableListOf<JsonObject>()
    val activities = mutableListOf<JsonObject>()
    val routes = mutableListOf<JsonObject>()
    val invoices = mutableListOf<JsonObject>()
    val announcements = mutableListOf<JsonObject>()
    val messages = mutableListOf<JsonObject>()
    val appVersions = mutableListOf<JsonObject>()
    /** Every location update received, oldest first. */
    val locations = mutableListOf<JsonObject>()
    /** Uploaded photos by file name (served at baseUrl + "uploads/" + name). */
    val uploads = mutableMapOf<String, StoredFile>()
    /** Issued login tokens -> salesman id. */
    val tokens = mutableMapOf<String, Int>()
    /** Downloadable binaries by URL path (from app_versions[].download_url). */
    val downloads = mutableMapOf<String, ByteArray>()

    /** "Today" for routes, invoices and metrics: the JVM's default zone, like the app's date pickers. */
    val zone: ZoneId = ZoneId.systemDefault()
    val startDate: LocalDate = LocalDate.now(zone)

    init {
        val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
        fun load(key: String, into: MutableList<JsonObject>) {
            seed.getAsJsonArray(key)?.forEach { into += it.asJsonObject.deepCopy() }
        }
        load("salesmen", salesmen); load("customers", customers); load("products", products)
        load("prospects", prospects); load("activities", activities); load("routes", routes)
        load("invoices", invoices); load("announcements", announcements); load("messages", messages)
        load("app_versions", appVersions)
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        for (list in listOf(prospects, activities, announcements, messages, appVersions)) {
            for (o in list) {
                val age = o.remove("age_hours")?.asLong ?: 0L
                if (!o.has("created_at")) o.addProperty("created_at", iso(now.minus(age, ChronoUnit.HOURS)))
            }
        }
        for (r in routes) {
            val off = r.remove("day_offset")?.asLong ?: 0L
            r.addProperty("planned_date", startDate.plusDays(off).toString())
            r.addProperty("created_at", iso(now.minus(2, ChronoUnit.DAYS)))
            r.addProperty("updated_at", iso(now.minus(2, ChronoUnit.DAYS)))
        }
        for (i in invoices) {
            i.addProperty("invoice_date", startDate.plusDays(i.remove("invoice_day_offset")?.asLong ?: 0L).toString())
            i.addProperty("due_date", startDate.plusDays(i.remove("due_day_offset")?.asLong ?: 0L).toString())
            if (i.int("sales_id") == null) customer(i.int("customer_id"))?.int("assigned_sales_id")?.let { i.addProperty("sales_id", it) }
        }
        for (v in appVersions) {
            val size = v.remove("download_size_bytes")?.asInt ?: 65536
            val bytes = generatedBinary(size, v.int("id") ?: 1)
            downloads[v.str("download_url").ifBlank { "/api/app/download" }.substringBefore('?')] = bytes
            v.addProperty("file_size_bytes", bytes.size.toLong())
            v.addProperty("sha256", sha256Hex(bytes))
        }
    }

    fun salesman(id: Int?): JsonObject? = salesmen.firstOrNull { id != null && it.int("id") == id }
    fun customer(id: Int?): JsonObject? = customers.firstOrNull { id != null && it.int("id") == id }
    fun salesRole(): List<JsonObject> = salesmen.filter { it.str("role").ifBlank { "sales" } == "sales" }

    private val issuedIds = java.util.IdentityHashMap<List<JsonObject>, Int>()

    /** Next id in a collection: above every id present or issued before, so deleted ids are never reused. */
    fun nextId(list: List<JsonObject>): Int {
        val id = maxOf(list.maxOfOrNull { it.int("id") ?: 0 } ?: 0, issuedIds[list] ?: 0) + 1
        issuedIds[list] = id
        return id
    }

    fun today(): LocalDate = LocalDate.now(zone)

    /** Local date (default zone) of a created_at value, or null if it cannot be read. */
    fun localDateOf(s: String?): LocalDate? {
        if (s.isNullOrBlank()) return null
        return runCatching { OffsetDateTime.parse(s).atZoneSameInstant(zone).toLocalDate() }.getOrNull()
            ?: runCatching { LocalDateTime.parse(s.replace(' ', 'T')).toLocalDate() }.getOrNull()
            ?: runCatching { LocalDate.parse(s.take(10)) }.getOrNull()
    }

    companion object {
        private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")

        /** e.g. "2026-07-10T15:30:31+00:00": matched by the app's "yyyy-MM-dd'T'HH:mm:ssXXX" pattern. */
        fun iso(t: Instant): String = ISO.format(t.atOffset(ZoneOffset.UTC))
        fun nowIso(): String = iso(Instant.now().truncatedTo(ChronoUnit.SECONDS))

        /** Deterministic pseudo-random bytes (a small LCG seeded by [seed]), standing in for an APK. */
        fun generatedBinary(size: Int, seed: Int): ByteArray {
            var x = 0x2545F491L * (seed + 1)
            return ByteArray(size) {
                x = (x * 6364136223846793005L + 1442695040888963407L)
                (x ushr 56).toByte()
            }
        }

        fun sha256Hex(b: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }
    }
}

// ---- small JsonObject readers that treat JSON null and wrong types as absent ----

private fun JsonObject.prim(k: String): JsonElement? = get(k)?.takeIf { it.isJsonPrimitive }

fun JsonObject.str(k: String): String = prim(k)?.asString ?: ""
fun JsonObject.int(k: String): Int? = prim(k)?.let { runCatching { it.asDouble.toInt() }.getOrNull() }
fun JsonObject.dbl(k: String): Double = prim(k)?.let { runCatching { it.asDouble }.getOrNull() } ?: 0.0
fun JsonObject.bool(k: String): Boolean = prim(k)?.let { runCatching { it.asBoolean }.getOrNull() } ?: false
