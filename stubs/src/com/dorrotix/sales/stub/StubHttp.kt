// Backend replacement ("stub") for tests and the app launcher; this is NOT the real server.
// Request/response plumbing and a small multipart/form-data reader.
package com.dorrotix.sales.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.ISO_8859_1
import java.nio.charset.StandardCharsets.UTF_8

/** Thrown by handlers; answered as {"status":"error","success":false,"message":...} with [code]. */
class HttpError(val code: Int, message: String) : RuntimeException(message)

class Resp(val code: Int, val body: ByteArray, val contentType: String, val headers: Map<String, String> = emptyMap())

val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

fun jsonResp(value: Any, code: Int = 200): Resp =
    Resp(code, gson.toJson(value).toByteArray(UTF_8), "application/json; charset=utf-8")

fun errorResp(code: Int, message: String): Resp =
    jsonResp(mapOf("status" to "error", "success" to false, "message" to message), code)

/** One parsed request. Query values "Semua" ("all") and blanks count as "no filter". */
class Req(val ex: HttpExchange) {
    val method: String = ex.requestMethod.uppercase()
    val path: String = ex.requestURI.rawPath.trimEnd('/').ifEmpty { "/" }
    val segments: List<String> = path.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, UTF_8) }
    val query: Map<String, String> = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), UTF_8)
    }
    val body: ByteArray by lazy { ex.requestBody.readBytes() }

    fun q(name: String): String? = query[name]?.trim()?.takeIf { it.isNotEmpty() && !it.equals("Semua", true) }
    fun qInt(name: String): Int? = q(name)?.let { it.toIntOrNull() ?: throw HttpError(400, "$name must be a number") }

    /** Bearer token from the Authorization header, if any (not enforced anywhere). */
    val token: String? get() = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()

    fun json(): JsonObject = runCatching { JsonParser.parseString(String(body, UTF_8)).asJsonObject }
        .getOrElse { throw HttpError(400, "Body must be a JSON object") }
}

class Part(val name: String, val filename: String?, val contentType: String, val data: ByteArray)

/** Splits a multipart/form-data body into its parts (ISO-8859-1 maps bytes to chars one to one). */
fun parseMultipart(body: ByteArray, contentType: String?): List<Part> {
    val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType ?: "")?.groupValues?.get(1)
        ?: fail(400, "Expected multipart/form-data with a boundary")
    return String(body, ISO_8859_1).split("--$boundary").mapNotNull { chunk ->
        val head = chunk.substringBefore("\r\n\r\n", "").ifEmpty { return@mapNotNull null }
        fun header(name: String) = head.lines().firstOrNull { it.startsWith(name, true) } ?: ""
        val disp = header("Content-Disposition")
        Part(Regex("(?:^|[;\\s])name=\"([^\"]*)\"").find(disp)?.groupValues?.get(1) ?: "",
            Regex("filename=\"([^\"]*)\"").find(disp)?.groupValues?.get(1),
            header("Content-Type").substringAfter(':', "application/octet-stream").trim(),
            chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(ISO_8859_1))
    }
}
