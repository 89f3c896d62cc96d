// Stand-in for the RxHttp library (not served here): the coroutine side, toParser/await/tryAwait/async.
package rxhttp

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rxhttp.wrapper.parse.Parser

interface IAwait<T> {
    /** Sends the request off the main thread and parses the answer; throws on failure. */
    suspend fun await(): T
}

fun <T> RxHttp.toParser(parser: Parser<T>): IAwait<T> = object : IAwait<T> {
    override suspend fun await(): T = withContext(Dispatchers.IO) { parser.onParse(execute()) }
}

/** The result, or null when the request or the parsing failed. */
suspend fun <T> IAwait<T>.tryAwait(): T? = try {
    await()
} catch (e: Throwable) {
    null
}

suspend fun <T> Deferred<T>.tryAwait(): T? = try {
    await()
} catch (e: Throwable) {
    null
}

/**
 * Starts the request in [scope] now and returns its result for later. A failure is kept in the Deferred and thrown
 * only by its await(), so it does not cancel [scope] (the callers read several requests with tryAwait, each failing alone).
 */
fun <T> IAwait<T>.async(scope: CoroutineScope): Deferred<T> {
    val result = CompletableDeferred<T>()
    scope.launch {
        try {
            result.complete(await())
        } catch (e: Throwable) {
            result.completeExceptionally(e)
        }
    }
    return result
}
