// Backend replacement ("stub") for tests and the app launcher; this is NOT the real server.
// An in-memory HTTP server on the JDK's HttpServer, seeded from stubs/seed.json.
package com.dorrotix.sales.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StubBackend(seedFile: File = File("stubs/seed.json")) {
    /** The in-memory data; the server handles each request inside `synchronized(store)`. */
    val store: StubStore = StubStore(seedFile)
    private val api = StubApi(store) { baseUrl }
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** "http://<host>:<port>/", available after [start]. */
    val baseUrl: String
        get() {
            val s = server ?: throw IllegalStateException("StubBackend not started")
            return "http://${s.address.hostString}:${s.address.port}/"
        }

    /** Binds (port 0 = any free port), starts serving and returns this. */
    fun start(host: String = "127.0.0.2", port: Int = 0): StubBackend {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress(host, port), 0)
        val ex = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        s.executor = ex
        s.createContext("/") { serve(it) }
        s.start()
        server = s
        executor = ex
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun serve(ex: HttpExchange) {
        val resp = try {
            synchronized(store) { api.handle(Req(ex)) }
        } catch (e: HttpError) {
            errorResp(e.code, e.message ?: "error")
        } catch (e: Exception) {
            errorResp(500, "${e::class.simpleName}: ${e.message}")
        }
        try {
            ex.responseHeaders.set("Content-Type", resp.contentType)
            resp.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
            val head = ex.requestMethod.equals("HEAD", true)
            if (head) ex.responseHeaders.set("Content-Length", resp.body.size.toString())
            ex.sendResponseHeaders(resp.code, if (head || resp.body.isEmpty()) -1 else resp.body.size.toLong())
            if (!head) ex.responseBody.use { it.write(resp.body) }
        } finally {
            ex.close()
        }
    }
}

/**
 * Starts the backend replacement for trying it by hand. Settings (system property or env):
 * stub.host / STUB_HOST (default 127.0.0.2), stub.port / STUB_PORT (default 0 = any),
 * stub.seed / STUB_SEED (default stubs/seed.json).
 */
fun main() {
    fun setting(prop: String, env: String) = System.getProperty(prop) ?: System.getenv(env)
    val backend = StubBackend(File(setting("stub.seed", "STUB_SEED") ?: "stubs/seed.json"))
        .start(setting("stub.host", "STUB_HOST") ?: "127.0.0.2", setting("stub.port", "STUB_PORT")?.toIntOrNull() ?: 0)
    println(backend.baseUrl)
    Runtime.getRuntime().addShutdownHook(Thread { backend.stop() })
    Thread.currentThread().join()
}
