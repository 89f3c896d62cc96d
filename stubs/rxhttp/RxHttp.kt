// Stand-in for the RxHttp library (not served here): one request, sent with OkHttp, and its answer cache.
package rxhttp

import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import rxhttp.wrapper.cahce.CacheMode
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class RxHttp(val request: Request, val cacheMode: CacheMode = CacheMode.ONLY_NETWORK) {

    /** Sends the request (blocking). A failed request (no connection or an HTTP error status) gives the cached answer where the cache mode allows one. */
    fun execute(): Response {
        val key = request.method + " " + request.url + " " + Buffer().also { request.body?.writeTo(it) }.readUtf8()
        val bytes = try {
            client.newCall(request).execute().use {
                if (!it.isSuccessful) throw IOException("HTTP ${it.code} ${request.url.encodedPath}")
                it.body!!.bytes()
            }.also { if (cacheMode == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE) cache[key] = it }
        } catch (e: IOException) {
            if (cacheMode != CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE) throw e
            cache[key] ?: throw e
        }
        // Every answer is rebuilt as 200 OK with only the body, and an HTTP error status has
        // already thrown above, whereas RxHttp's execute returns OkHttp's response as received.
        return Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(bytes.toResponseBody()).build()
    }

    companion object {
        val client = OkHttpClient()

        /** Answers kept in memory for the life of the process, keyed by method, URL and body. */
        private val cache = ConcurrentHashMap<String, ByteArray>()
    }
}
