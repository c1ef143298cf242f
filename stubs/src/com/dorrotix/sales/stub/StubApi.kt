// Backend replacement ("stub") for tests and the app launcher; this is NOT the real server.
// Endpoint logic: every answer is computed from the in-memory StubStore and the request.
package com.dorrotix.sales.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.security.SecureRandom
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.abs
import kotlin.math.roundToLong

/** Prospect status set by POST /api/prospects/{id}/convert. */
const val CONVERTED_STATUS = "Closing"

/** Route statuses the app sends in PUT /api/routes/{id}. */
val ROUTE_STATUSES = setOf("pending", "in_progress", "completed")

class StubApi(private val store: StubStore, private val baseUrl: () -> String) {
    private val random = SecureRandom()
    private val newestFirst = compareByDescending<JsonObject> { it.str("created_at") }.thenByDescending { it.int("id") }

    /** Dispatches one request; the caller holds the store lock. */
    fun handle(r: Req): Resp {
        val get = r.method == "GET" || r.method == "HEAD"
        if (get) store.downloads[r.path]?.let { return download(it) }
        val s = r.segments
        if (get && s.size == 2 && s[0] == "uploads") {
            val f = store.uploads[s[1]] ?: fail(404, "No upload ${s[1]}")
            return Resp(200, f.bytes, f.contentType)
        }
        if (s.firstOrNull() != "api") fail(404, "Not found: ${r.method} ${r.path}")
        val p = s.drop(1)
        val id by lazy { p[1].toIntOrNull() ?: fail(400, "Bad id '${p[1]}'") }
        val m = if (r.method == "HEAD") "GET" else r.method
        val out: Any = when ("$m " + p.joinToString("/")) {
            "POST login" -> login(r)
            "GET health" -> obj("status" to "ok", "time" to StubStore.nowIso(), "service" to "backend-replacement")
            "GET metrics" -> metrics(r)
            "GET activities" -> getActivities(r)
            "POST activities" -> createActivity(r.json())
            "GET customers" -> getCustomers(r)
            "POST customers" -> createCustomer(r.json())
            "PUT customers" -> updateCustomer(r.json())
            "GET prospects" -> getProspects(r)
            "POST prospects" -> createProspect(r.json())
            "GET salesmen" -> arr(store.salesmen.sortedBy { it.int("id") }.map(::publicSalesman))
            "POST salesmen" -> createSalesman(r.json())
            "PUT salesmen" -> updateSalesman(r.json())
            "POST salesmen/location" -> updateLocation(r.json())
            "GET routes" -> getRoutes(r)
            "GET leaderboard" -> leaderboard()
            "GET announcements" -> arr(store.announcements.sortedWith(newestFirst))
            "GET messages" -> getMessages(r)
            "POST messages" -> sendMessage(r.json())
            "GET messages/warnings" -> getWarnings(r)
            "GET products" -> getProducts(r)
            "POST upload/visit-photo" -> upload(r)
            "GET app/version" -> appVersion(r)
            "GET receivables/invoices" -> getReceivables(r)
            else -> when {
                m == "DELETE" && p.size == 2 && p[0] == "customers" -> deleteCustomer(id)
                m == "POST" && p.size == 3 && p[0] == "prospects" && p[2] == "convert" -> convertProspect(id, r)
                m == "PUT" && p.size == 2 && p[0] == "routes" -> updateRoute(id, r.json())
                m == "POST" && p.size == 3 && p[0] == "messages" && p[2] == "read" -> markRead(id)
                else -> fail(404, "Not found: ${r.method} ${r.path}")
            }
        }
        return out as? Resp ?: jsonResp(out)
    }

    // ---------------- auth, salesmen ----------------

    private fun login(r: Req): JsonObject {
        val b = runCatching { r.json() }.getOrElse { JsonObject() }
        val user = b.str("username").trim()
        val pw = b.str("password")
        val s = store.salesmen.firstOrNull { it.str("username").equals(user, true) }
        if (user.isEmpty() || pw.isEmpty() || s == null || s.str("password") != pw) fail(401, "Username atau password salah")
        val token = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        store.tokens[token] = s.int("id")!!
        return obj("status" to "success", "message" to "Login berhasil", "token" to token, "salesman" to publicSalesman(s))
    }

    private fun publicSalesman(s: JsonObject) = s.deepCopy().apply {
        remove("password")
        if (str("role").isBlank()) addProperty("role", "sales")
    }

    private fun usernameTaken(name: String, except: JsonObject? = null) =
        name.isNotEmpty() && store.salesmen.any { it !== except && it.str("username").equals(name, true) }

    private fun createSalesman(b: JsonObject): JsonObject {
        val username = b.str("username").trim()
        if (b.str("name").isBlank() || username.isEmpty()) fail(400, "name and username are required")
        if (usernameTaken(username)) fail(409, "Username already exists")
        val s = b.deepCopy()
        s.addProperty("id", store.nextId(store.salesmen))
        s.addProperty("username", username)
        if (s.str("role").isBlank()) s.addProperty("role", "sales")
        if (s.int("target_activities") == null) s.addProperty("target_activities", 40)
        if (s.int("target_points") == null) s.addProperty("target_points", s.int("target_activities")!! * 25)
        store.salesmen += s
        return publicSalesman(s)
    }

    /** Updates by the id in the body; a blank password or role keeps the old value. */
    private fun updateSalesman(b: JsonObject): JsonObject {
        val id = b.int("id") ?: fail(400, "id is required")
        val s = store.salesman(id) ?: fail(404, "Salesman $id not found")
        if (usernameTaken(b.str("username").trim(), s)) fail(409, "Username already exists")
        for ((k, v) in b.entrySet()) {
            if (k == "id" || v.isJsonNull || ((k == "password" || k == "role") && b.str(k).isBlank())) continue
            s.add(k, v.deepCopy())
        }
        return obj("success" to true, "message" to "Profil salesman diperbarui", "salesman" to publicSalesman(s))
    }

    private fun updateLocation(b: JsonObject): JsonObject {
        val sid = b.int("sales_id") ?: fail(400, "sales_id is required")
        store.salesman(sid) ?: fail(404, "Salesman $sid not found")
        if (b.get("latitude")?.isJsonPrimitive != true || b.get("longitude")?.isJsonPrimitive != true)
            fail(400, "latitude and longitude are required")
        val loc = obj("id" to store.locations.size + 1, "sales_id" to sid, "latitude" to b.dbl("latitude"),
            "longitude" to b.dbl("longitude"), "location_name" to b.str("location_name"),
            "battery_level" to b.int("battery_level"), "received_at" to StubStore.nowIso())
        store.locations += loc
        return obj("success" to true, "message" to "Lokasi tersimpan", "id" to loc.int("id"))
    }

    // ---------------- metrics, activities, leaderboard ----------------

    /** Activities whose created_at (local date) lies within start_date..end_date, both inclusive. */
    private fun activitiesInRange(r: Req): List<JsonObject> {
        fun date(name: String) = r.q(name)?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrElse { fail(400, "$name must be yyyy-MM-dd") } }
        val from = date("start_date")
        val to = date("end_date")
        return store.activities.filter {
            val d = store.localDateOf(it.str("created_at"))
            (from == null || (d != null && !d.isBefore(from))) && (to == null || (d != null && !d.isAfter(to)))
        }
    }

    private fun countType(acts: List<JsonObject>, type: String) = acts.count { it.str("activity_type").equals(type, true) }

    private fun metrics(r: Req): JsonObject {
        val acts = activitiesInRange(r)
        val sales = store.salesRole()
        val target = sales.sumOf { it.int("target_activities") ?: 0 }
        return obj(
            "total_activities" to acts.size, "total_salesmen" to sales.size, "total_customers" to store.customers.size,
            "follow_up_count" to countType(acts, "follow_up"), "visit_count" to countType(acts, "visit"),
            "order_count" to countType(acts, "order"), "prospek_count" to countType(acts, "prospek"),
            "total_order_value" to num(acts.sumOf { it.dbl("order_value") }),
            "total_meat_weight_kg" to num(acts.sumOf { it.dbl("meat_weight_kg") }),
            "overall_target" to target, "overall_achievement_rate" to pct(acts.size, target),
            "today_activities" to acts.count { store.localDateOf(it.str("created_at")) == store.today() },
        )
    }

    private fun getActivities(r: Req): JsonArray {
        val limit = r.qInt("limit") ?: 50
        val list = activitiesInRange(r).filter {
            eqN(it, "sales_id", r.qInt("sales_id")) && eqN(it, "customer_id", r.qInt("customer_id")) && eqI(it, "activity_type", r.q("type"))
        }.sortedWith(newestFirst)
        return arr((if (limit > 0) list.take(limit) else list).map(::activityView))
    }

    private fun createActivity(b: JsonObject): JsonObject {
        val sid = b.int("sales_id") ?: 0
        store.salesman(sid) ?: fail(400, "sales_id must name an existing salesman")
        if (b.str("client_name").isBlank() || b.str("activity_type").isBlank()) fail(400, "client_name and activity_type are required")
        val a = obj(
            "id" to store.nextId(store.activities), "sales_id" to sid, "customer_id" to b.int("customer_id"),
            "client_name" to b.str("client_name").trim(), "activity_type" to b.str("activity_type").trim(),
            "location" to b.str("location"), "result" to b.str("result"),
            "order_value" to num(b.dbl("order_value")), "meat_weight_kg" to num(b.dbl("meat_weight_kg")),
            "photo_url" to b.str("photo_url").ifBlank { null }, "created_at" to StubStore.nowIso(),
        )
        store.activities += a
        return activityView(a)
    }

    private fun activityView(a: JsonObject) = a.deepCopy().apply {
        fill("salesman_name", store.salesman(int("sales_id"))?.str("name"))
        fill("customer_code", store.customer(int("customer_id"))?.str("code"))
    }

    /**
     * Sales-role salesmen over all stored activities. Points: visit 10, prospek 15, follow_up 5,
     * order 25, closing 50; closing_count = activities of type "closing" + the salesman's converted
     * prospects. target_points = the salesman's target_points (else target_activities * 25);
     * achievement_percentage = points * 100 / target_points (1 decimal). Rank: points desc, then id.
     */
    private fun leaderboard(): JsonArray {
        val rows = store.salesRole().map { s ->
            val id = s.int("id")
            val acts = store.activities.filter { it.int("sales_id") == id }
            val visit = countType(acts, "visit"); val prospect = countType(acts, "prospek"); val order = countType(acts, "order")
            val closing = countType(acts, "closing") + store.prospects.count { it.int("sales_owner_id") == id && it.int("converted_customer_id") != null }
            val points = visit * 10 + prospect * 15 + countType(acts, "follow_up") * 5 + order * 25 + closing * 50
            val target = s.int("target_points")?.takeIf { it > 0 } ?: ((s.int("target_activities") ?: 40) * 25)
            obj("sales_id" to id, "sales_name" to s.str("name"), "avatar" to s.str("avatar"), "region" to s.str("region"),
                "division" to s.str("division"), "visit_count" to visit, "prospect_count" to prospect, "order_count" to order,
                "closing_count" to closing, "total_points" to points, "target_points" to target, "achievement_percentage" to pct(points, target))
        }.sortedWith(compareByDescending<JsonObject> { it.int("total_points") }.thenBy { it.int("sales_id") })
        rows.forEachIndexed { i, o -> o.addProperty("rank", i + 1) }
        return arr(rows)
    }

    // ---------------- customers, prospects ----------------

    private fun getCustomers(r: Req) = arr(store.customers.filter {
        eqN(it, "assigned_sales_id", r.qInt("sales_id")) && eqI(it, "segment", r.q("segment")) &&
            matches(it, r.q("search"), "name", "code", "city", "contact_person", "preferred_cuts", "address")
    }.sortedBy { it.int("id") }.map(::customerView))

    private fun customerView(c: JsonObject) = c.deepCopy().apply {
        fill("assigned_sales_name", store.salesman(int("assigned_sales_id"))?.str("name"))
    }

    private fun newCustomerCode(id: Int): String =
        generateSequence(id) { it + 1 }.map { "CUST-%03d".format(it) }.first { c -> store.customers.none { it.str("code") == c } }

    private fun createCustomer(b: JsonObject): JsonObject {
        if (b.str("name").isBlank()) fail(400, "name is required")
        val code = b.str("code").trim()
        val c = b.deepCopy()
        val id = store.nextId(store.customers)
        c.addProperty("id", id)
        c.addProperty("code", code.ifEmpty { newCustomerCode(id) })
        if (c.str("status").isBlank()) c.addProperty("status", "Aktif")
        if ((c.int("assigned_sales_id") ?: 0) == 0) c.remove("assigned_sales_id")
        store.customers += c
        return customerView(c)
    }

    /** Updates by the id in the body; a blank code keeps the old one. */
    private fun updateCustomer(b: JsonObject): JsonObject {
        val id = b.int("id")?.takeIf { it > 0 } ?: fail(400, "id is required")
        val c = store.customer(id) ?: fail(404, "Customer $id not found")
        for ((k, v) in b.entrySet()) if (k != "id" && !v.isJsonNull && !(k == "code" && b.str(k).isBlank())) c.add(k, v.deepCopy())
        return customerView(c)
    }

    private fun deleteCustomer(id: Int): JsonObject {
        store.customers.remove(store.customer(id) ?: fail(404, "Customer $id not found"))
        return obj("success" to true, "message" to "Customer dihapus", "id" to id)
    }

    private fun getProspects(r: Req) = arr(store.prospects.filter {
        eqN(it, "sales_owner_id", r.qInt("sales_id")) && eqI(it, "status", r.q("status")) &&
            matches(it, r.q("search"), "nama_toko", "nama_pic", "no_wa", "code", "area")
    }.sortedWith(newestFirst).map(::prospectView))

    private fun prospectView(p: JsonObject) = p.deepCopy().apply {
        fill("sales_owner_name", store.salesman(int("sales_owner_id"))?.str("name"))
    }

    private fun createProspect(b: JsonObject): JsonObject {
        if (b.str("nama_toko").isBlank()) fail(400, "nama_toko is required")
        val id = store.nextId(store.prospects)
        val p = obj("id" to id, "code" to "PRS-%03d".format(id), "nama_toko" to b.str("nama_toko").trim(),
            "nama_pic" to b.str("nama_pic"), "no_wa" to b.str("no_wa"), "area" to b.str("area"),
            "kategori" to b.str("kategori").ifBlank { "Restoran" }, "status" to b.str("status").ifBlank { "Cold" },
            "channel" to b.str("channel").ifBlank { "Direct Visit" }, "rating" to (b.int("rating") ?: 3),
            "link_map" to b.str("link_map"), "sales_owner_id" to b.int("sales_owner_id")?.takeIf { it > 0 },
            "notes" to b.str("notes"), "created_at" to StubStore.nowIso())
        store.prospects += p
        return obj("success" to true, "id" to id, "code" to p.str("code"), "message" to "Prospek berhasil disimpan", "data" to prospectView(p))
    }

    /** Creates a customer from the prospect (plus the request's terms) and marks it [CONVERTED_STATUS]. */
    private fun convertProspect(id: Int, r: Req): JsonObject {
        val p = store.prospects.firstOrNull { it.int("id") == id } ?: fail(404, "Prospect $id not found")
        if (p.int("converted_customer_id") != null) fail(409, "Prospect $id already converted")
        val b = runCatching { r.json() }.getOrElse { JsonObject() }
        val cid = store.nextId(store.customers)
        store.customers += obj("id" to cid, "code" to newCustomerCode(cid), "name" to p.str("nama_toko"),
            "segment" to p.str("kategori").ifBlank { "HORECA" }, "contact_person" to p.str("nama_pic"),
            "phone" to p.str("no_wa"), "email" to "", "address" to b.str("address"),
            "city" to b.str("city").ifBlank { p.str("area") }, "preferred_cuts" to b.str("preferred_cuts"),
            "monthly_capacity_kg" to (b.int("monthly_capacity_kg") ?: 0), "target_quantity_kg" to 0,
            "payment_term" to b.str("payment_term"), "status" to "Aktif", "assigned_sales_id" to p.int("sales_owner_id"))
        p.addProperty("status", CONVERTED_STATUS)
        p.addProperty("converted_customer_id", cid)
        return obj("success" to true, "customer_id" to cid, "prospect_id" to id, "message" to "Prospek dikonversi menjadi pelanggan")
    }

    // ---------------- routes, receivables ----------------

    private fun getRoutes(r: Req) = arr(store.routes.filter {
        eqN(it, "sales_id", r.qInt("sales_id")) && eqI(it, "planned_date", r.q("date")?.take(10)) &&
            eqI(it, "status", r.q("status")) && eqI(it, "route_type", r.q("type"))
    }.sortedWith(compareBy({ it.str("planned_date") }, { it.str("planned_time") }, { it.int("id") })).map(::routeView))

    private fun routeView(rt: JsonObject) = rt.deepCopy().apply {
        store.salesman(int("sales_id"))?.let { fill("salesman_name", it.str("name")); fill("salesman_avatar", it.str("avatar")); fill("salesman_region", it.str("region")) }
        store.customer(int("customer_id"))?.let { c ->
            fill("customer_code", c.str("code")); fill("outlet_name", c.str("name"))
            for (k in listOf("address", "city", "contact_person", "phone", "latitude", "longitude")) fill(k, c.get(k))
        }
    }

    private fun updateRoute(id: Int, b: JsonObject): JsonObject {
        val rt = store.routes.firstOrNull { it.int("id") == id } ?: fail(404, "Route $id not found")
        val status = b.str("status").trim().lowercase()
        if (status !in ROUTE_STATUSES) fail(400, "status must be one of $ROUTE_STATUSES")
        rt.addProperty("status", status)
        rt.addProperty("updated_at", StubStore.nowIso())
        return obj("success" to true, "id" to id, "status" to status, "message" to "Status rute diperbarui", "data" to routeView(rt))
    }

    /** Status "Jatuh Tempo" also matches overdue invoices; other words match the stored status. */
    private fun getReceivables(r: Req): JsonArray {
        val status = r.q("status")
        return arr(store.invoices.map(::invoiceView).filter {
            eqN(it, "sales_id", r.qInt("sales_id")) && eqN(it, "customer_id", r.qInt("customer_id")) &&
                (eqI(it, "status", status) || (status.equals("Jatuh Tempo", true) && it.bool("is_overdue")))
        }.sortedWith(compareBy({ it.str("due_date") }, { it.int("id") })))
    }

    /** Adds customer/salesman details, remaining_amount, and days_until_due/is_overdue against today. */
    private fun invoiceView(i: JsonObject) = i.deepCopy().apply {
        store.customer(int("customer_id"))?.let { c ->
            for ((k, from) in listOf("customer_code" to "code", "customer_name" to "name", "customer_segment" to "segment",
                "customer_city" to "city", "customer_phone" to "phone", "contact_person" to "contact_person")) fill(k, c.str(from))
        }
        fill("salesman_name", store.salesman(int("sales_id"))?.str("name"))
        val remaining = maxOf(0.0, dbl("total_amount") - dbl("paid_amount"))
        val due = runCatching { LocalDate.parse(str("due_date")) }.getOrNull()
        val days = due?.let { ChronoUnit.DAYS.between(store.today(), it).toInt() } ?: 0
        addProperty("remaining_amount", num(remaining))
        addProperty("days_until_due", days)
        addProperty("is_overdue", due != null && days < 0 && remaining > 0)
    }

    // ---------------- messages ----------------

    /** With other_id: the two users' conversation plus the other's broadcasts (receiver 0), oldest first. */
    private fun getMessages(r: Req): JsonArray {
        val uid = r.qInt("user_id") ?: fail(400, "user_id is required")
        val oid = r.qInt("other_id")
        return arr(store.messages.filter {
            val s = it.int("sender_id"); val t = it.int("receiver_id")
            if (oid == null) s == uid || t == uid || t == 0 else (s == uid && t == oid) || (s == oid && (t == uid || t == 0))
        }.sortedWith(newestFirst.reversed()))
    }

    private fun sendMessage(b: JsonObject): JsonObject {
        val sid = b.int("sender_id") ?: fail(400, "sender_id is required")
        val rid = b.int("receiver_id") ?: fail(400, "receiver_id is required")
        if (b.str("message").isBlank()) fail(400, "message is required")
        val sender = store.salesman(sid)
        val m = obj("id" to store.nextId(store.messages), "sender_id" to sid,
            "sender_name" to b.str("sender_name").ifBlank { sender?.str("name") ?: "" },
            "sender_role" to b.str("sender_role").ifBlank { b.str("sender_type") }.ifBlank { sender?.str("role") ?: "sales" },
            "receiver_id" to rid, "receiver_name" to b.str("receiver_name").ifBlank { store.salesman(rid)?.str("name") ?: "" },
            "message" to b.str("message"), "message_type" to b.str("message_type").ifBlank { "chat" },
            "priority" to b.str("priority").ifBlank { "normal" }, "is_read" to false, "created_at" to StubStore.nowIso())
        store.messages += m
        return m.deepCopy()
    }

    /** Unread "warning" messages to the user (or broadcast to 0), newest first. */
    private fun getWarnings(r: Req): JsonArray {
        val uid = r.qInt("user_id") ?: fail(400, "user_id is required")
        return arr(store.messages.filter {
            it.str("message_type") == "warning" && !it.bool("is_read") && (it.int("receiver_id") == uid || it.int("receiver_id") == 0)
        }.sortedWith(newestFirst))
    }

    private fun markRead(id: Int): JsonObject {
        (store.messages.firstOrNull { it.int("id") == id } ?: fail(404, "Message $id not found")).addProperty("is_read", true)
        return obj("status" to "success", "message" to "Pesan $id ditandai dibaca")
    }

    // ---------------- products, uploads, app version ----------------

    private fun getProducts(r: Req) = arr(store.products.filter {
        eqI(it, "category", r.q("category")) && matches(it, r.q("search"), "name", "code", "description")
    }.sortedBy { it.int("id") })

    private fun upload(r: Req): JsonObject {
        val photo = parseMultipart(r.body, r.ex.requestHeaders.getFirst("Content-Type")).firstOrNull { it.name == "photo" }
            ?: fail(400, "Missing form field 'photo'")
        if (photo.data.isEmpty()) fail(400, "Empty photo")
        val name = "visit_${store.uploads.size + 1}_" + (photo.filename ?: "photo.jpg").replace(Regex("[^A-Za-z0-9._-]"), "_").takeLast(60)
        store.uploads[name] = StoredFile(photo.data, photo.contentType)
        val url = baseUrl() + "uploads/" + name
        return obj("success" to true, "photo_url" to url, "url" to url, "filename" to name, "size" to photo.data.size)
    }

    /** The highest version_code for the platform (default android). */
    private fun appVersion(r: Req): JsonObject {
        val platform = r.q("platform") ?: "android"
        return store.appVersions.filter { it.str("platform").equals(platform, true) }
            .maxByOrNull { it.int("version_code") ?: 0 }?.deepCopy() ?: fail(404, "No version for platform $platform")
    }

    private fun download(bytes: ByteArray) = Resp(200, bytes, "application/vnd.android.package-archive",
        mapOf("Content-Disposition" to "attachment; filename=\"update.apk\""))

    // ---------------- helpers ----------------

    private fun eqN(o: JsonObject, k: String, v: Int?) = v == null || o.int(k) == v
    private fun eqI(o: JsonObject, k: String, v: String?) = v == null || o.str(k).equals(v, true)
    private fun matches(o: JsonObject, q: String?, vararg keys: String) = q == null || keys.any { o.str(it).contains(q, true) }
    private fun pct(part: Int, whole: Int) = if (whole > 0) (part * 1000.0 / whole).roundToLong() / 10.0 else 0.0

    /** Whole amounts as integers, so large sums print as 12500000 rather than 1.25E7. */
    private fun num(x: Double): Number = if (x == Math.rint(x) && abs(x) < 1e15) x.toLong() else x
    private fun arr(list: List<JsonObject>) = JsonArray().apply { list.forEach { add(it) } }
}

fun fail(code: Int, message: String): Nothing = throw HttpError(code, message)

/** Builds a JsonObject; null values are left out. */
fun obj(vararg kv: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((k, v) in kv) when (v) {
        null -> {}
        is JsonElement -> add(k, v)
        is String -> addProperty(k, v)
        is Number -> addProperty(k, v)
        is Boolean -> addProperty(k, v)
        else -> add(k, gson.toJsonTree(v))
    }
}

/** Sets [k] when it is absent, JSON null or a blank string. */
private fun JsonObject.fill(k: String, v: Any?) {
    val cur = get(k)
    if (v == null || (cur != null && !cur.isJsonNull && !(cur.isJsonPrimitive && cur.asString.isBlank()))) return
    when (v) {
        is JsonElement -> if (!v.isJsonNull) add(k, v.deepCopy())
        is String -> if (v.isNotEmpty()) addProperty(k, v)
        else -> add(k, gson.toJsonTree(v))
    }
}
