// Stand-in for the app's API server (the real backend cannot be had): answers the app's requests on 127.0.0.1.
package com.zenvolix.xintai.server

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.zenvolix.xintai.network.ApiException
import com.zenvolix.xintai.network.ResultBody
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Answers in the envelope the app's parsers read: `{"code": 200, "msg": "success", "data": ...}`, or another code
 * with a message. Start it with `ApiServer().start()` and point the app at it with
 * `System.setProperty(HttpKit.BASE_URL_PROPERTY, server.url)`. It binds 127.0.0.1 on the port in the system property
 * [PORT_PROPERTY], else on a free one. Requests are handled one at a time on the server's thread.
 */
class ApiServer(port: Int = Integer.getInteger(PORT_PROPERTY, 0)) {
    val store = Store.load()
    private val routes = mutableListOf<Route>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String
        get() = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/") { answer(it) }
        addSignIn()
        addHome()
        addMedDevices()
        addPersonal()
        addRecords()
        addDevices()
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    /**
     * Answers [method] [path] with what [handler] returns as the data; a path segment `{name}` matches any value
     * (read with `call.path(name)`). The handler throws ApiException to answer with another code.
     */
    fun route(method: String, path: String, handler: (Call) -> Any?) {
        routes += Route(method, path.split('/'), handler)
    }

    private fun answer(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        val segments = path.split('/')
        val route = routes.firstOrNull { it.method == method && it.matches(segments) }
        val (status, result) = if (route == null) {
            404 to ResultBody(404, "no route: $method $path", null)
        } else try {
            200 to ResultBody(ResultBody.OK, "success", route.handler(Call(exchange, route.pathParams(segments))))
        } catch (e: ApiException) {
            200 to ResultBody(e.code, e.message, null)
        } catch (e: Exception) {
            e.printStackTrace()
            500 to ResultBody(500, e.toString(), null)
        }
        val bytes = gson.toJson(result).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
        exchange.close()
    }

    private class Route(val method: String, val segments: List<String>, val handler: (Call) -> Any?) {
        fun matches(path: List<String>) = path.size == segments.size &&
            segments.indices.all { segments[it].startsWith("{") || segments[it] == path[it] }

        fun pathParams(path: List<String>) = segments.indices.filter { segments[it].startsWith("{") }
            .associate { segments[it].trim('{', '}') to path[it] }
    }

    /** One request: its query parameters and JSON body fields together in [params], and the user's token header. */
    class Call(exchange: HttpExchange, private val pathParams: Map<String, String>) {
        val params: Map<String, Any?>
        val token: String? = exchange.requestHeaders.getFirst("token")

        init {
            val query = exchange.requestURI.rawQuery?.split('&')?.associate { pair ->
                pair.split('=', limit = 2).map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it.getOrNull(1) }
            }.orEmpty()
            val text = exchange.requestBody.reader().readText()
            val body: Map<String, Any?> = if (text.isBlank()) emptyMap() else gson.fromJson(text, jsonObject)
            params = query + body
        }

        fun path(name: String) = pathParams.getValue(name)

        fun string(name: String) = params[name]?.toString()
    }

    companion object {
        const val PORT_PROPERTY = "xintai.server.port"

        /** Reads numbers as Long where they are whole, so ids and flags keep their form. */
        internal val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
        internal val jsonObject = object : TypeToken<MutableMap<String, Any?>>() {}.type
    }
}

/** Runs the server alone and prints its URL (for -Dxintai.baseUrl=...). */
fun main() {
    println(ApiServer().start().url)
}
