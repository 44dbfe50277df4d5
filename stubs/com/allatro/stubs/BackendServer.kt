/*
 * Stand-in for the hotel guest backend the SDK talks to (the real one is not available): a small
 * HTTP server on 127.0.0.1 with in-memory state (BackendState) that computes every answer from the
 * request and that state. Routes are grouped by job in the install* functions; a later job adds
 * its own group.
 *
 * Start: see README ("Core SDK: replacement backend and settings"). The port comes from the first argument, else
 * the system property `backend.port`, else the environment variable BACKEND_PORT, else 8080;
 * 0 picks a free port.
 */
package com.allatro.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class BackendServer(port: Int = portSetting()) {

    val state = BackendState()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = mutableListOf<Route>()

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** One request: path parameters, query, JSON or form body, and the signed-in user (if any). */
    class Call(
        val method: String,
        val params: Map<String, String>,
        val query: Map<String, String>,
        val rawBody: String,
        val userId: String?
    ) {
        val body: JsonElement by lazy { if (rawBody.isBlank()) JsonNull.INSTANCE else JsonParser.parseString(rawBody) }
        val form: Map<String, String> by lazy { parseQuery(rawBody) }
        val user: String get() = userId ?: throw HttpError(401, "Not signed in")
    }

    class Reply(val status: Int, val body: JsonElement? = null)

    class HttpError(val status: Int, message: String) : Exception(message)

    private class Route(val method: String, pattern: String, val auth: Boolean, val handler: (Call) -> Reply) {
        val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
        val regex = Regex(pattern.replace(Regex("\\{\\w+}"), "([^/]+)").trimEnd('/') + "/?")
    }

    /** Adds a route; `{name}` segments become path parameters. [auth] routes need a valid bearer token. */
    fun route(method: String, pattern: String, auth: Boolean = true, handler: (Call) -> Reply) {
        routes += Route(method, pattern, auth, handler)
    }

    init {
        installUserRoutes()
        installReservationRoutes()
        installAuthRoutes()
        installTicketRoutes()
        installGuestServiceRoutes()
        installCheckInRoutes()
        installKeyRoutes()
        installAssaAbloyRoutes()
        server.createContext("/") { handle(it) }
        server.executor = Executors.newCachedThreadPool()
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.rawPath
            val route = routes.firstOrNull { it.method == exchange.requestMethod && it.regex.matches(path) }
                ?: throw HttpError(404, "No route for ${exchange.requestMethod} $path")
            val values = route.regex.matchEntire(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val userId = token?.let { state.userForToken(it) }
            if (route.auth && userId == null) throw HttpError(401, "Invalid or expired token")
            val call = Call(
                exchange.requestMethod, route.names.zip(values).toMap(), parseQuery(exchange.requestURI.rawQuery),
                exchange.requestBody.readBytes().toString(Charsets.UTF_8), userId
            )
            synchronized(state) { route.handler(call) }
        } catch (e: HttpError) {
            Reply(e.status, errors(e.status, e.message))
        } catch (e: Exception) {
            Reply(400, errors(400, e.toString()))
        }
        val bytes = reply.body?.let { gson.toJson(it).toByteArray() }
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    companion object {
        val gson = Gson()

        fun portSetting(): Int = (System.getProperty("backend.port") ?: System.getenv("BACKEND_PORT"))?.toInt() ?: 8080

        fun parseQuery(query: String?): Map<String, String> = query.orEmpty().split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

        fun errors(status: Int, detail: String?) =
            obj("errors" to listOf(obj("status" to status.toString(), "detail" to detail)))

        /** A JSON object from pairs; values go through Gson. */
        fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
            pairs.forEach { (k, v) -> add(k, v as? JsonElement ?: gson.toJsonTree(v)) }
        }

        fun ok(body: JsonElement? = null) = Reply(if (body == null) 204 else 200, body)

        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer(args.firstOrNull()?.toInt() ?: portSetting())
            val demo = server.state.seedDemo()
            server.guest.seedDemo()
            server.start()
            println("Backend listening on ${server.baseUrl}")
            println("Sign-in code for ${demo.email}: ${server.state.newAuthCode(demo.id)}")
        }
    }
}

fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

fun JsonElement.objAt(vararg path: String): JsonObject =
    path.fold(this) { e, name -> e.asJsonObject.get(name) ?: throw BackendServer.HttpError(400, "Missing '$name'") }.asJsonObject

fun jsonArray(items: Iterable<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }
