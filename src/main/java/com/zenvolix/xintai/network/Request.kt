/*
 * Every builder funnels into newRequest, which returns an RxHttp carrying the built OkHttp request
 * and the cache mode. The three public forms differ only in the method string they pass. Callers
 * then attach a parser to the RxHttp and await it.
 */
package com.zenvolix.xintai.network

import com.zenvolix.xintai.mmkv.UserConfigMMKV
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import rxhttp.RxHttp
import rxhttp.wrapper.cahce.CacheMode

/*
 * Requests to HttpKit.baseUrl + url. GET and DELETE send the params as query parameters (null values left out),
 * POST sends them as a JSON body. withToken: send the signed-in user's token in the "token" header. The second
 * flag has no meaning the callers show (it is true only for two lists); it is accepted and not used.
 */

fun getRequest(
    url: String,
    params: Map<String, Any?>,
    withToken: Boolean = true,
    flag: Boolean = false,
    cacheMode: CacheMode = CacheMode.ONLY_NETWORK
) = newRequest("GET", url, params, withToken, cacheMode)

/**
 * String-receiver form, so a path constant can call getRequest directly; all four arguments must
 * be given.
 */
@JvmName("getRequestOf")
fun String.getRequest(params: Map<String, Any?>, withToken: Boolean, flag: Boolean, cacheMode: CacheMode) =
    getRequest(this, params, withToken, flag, cacheMode)

fun postRequest(
    url: String,
    params: Map<String, Any?>,
    withToken: Boolean = true,
    flag: Boolean = false,
    cacheMode: CacheMode = CacheMode.ONLY_NETWORK
) = newRequest("POST", url, params, withToken, cacheMode)

fun deleteRequest(
    url: String,
    params: Map<String, Any?>,
    withToken: Boolean = true,
    flag: Boolean = false,
    cacheMode: CacheMode = CacheMode.ONLY_NETWORK
) = newRequest("DELETE", url, params, withToken, cacheMode)

private fun newRequest(method: String, url: String, params: Map<String, Any?>, withToken: Boolean, cacheMode: CacheMode): RxHttp {
    val builder = Request.Builder()
    // The base URL and path are joined as plain strings. toHttpUrl throws IllegalArgumentException
    // when the result is not a valid http or https URL.
    val httpUrl = (HttpKit.baseUrl + url).toHttpUrl()
    if (method == "POST") {
        // The whole params map becomes the JSON body through the shared Gson instance.
        builder.url(httpUrl).post(gson.toJson(params).toRequestBody("application/json; charset=utf-8".toMediaType()))
    } else {
        val query = httpUrl.newBuilder()
        // Values are sent with toString, so pageNum 1 becomes "1". addQueryParameter encodes them,
        // and a null value drops its key entirely.
        params.forEach { (key, value) -> if (value != null) query.addQueryParameter(key, value.toString()) }
        // A null body is what GET requires and what DELETE allows here.
        builder.url(query.build()).method(method, null)
    }
    // The header is skipped when nobody is signed in or the user has no token. withToken alone
    // therefore does not ensure a token is sent.
    if (withToken) UserConfigMMKV.user?.token?.let { builder.header("token", it) }
    return RxHttp(builder.build(), cacheMode)
}
