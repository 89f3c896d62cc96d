// Stand-in for the RxHttp library (not served here): how a request uses the answer cache.
package rxhttp.wrapper.cahce

/**
 * Only two of RxHttp's cache modes exist here; the library also has ONLY_CACHE and others.
 */
enum class CacheMode {
    /** Network only; nothing is cached. */
    ONLY_NETWORK,

    /** Network first; the answer is cached, and when the network fails the cached answer of the same request is used. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
