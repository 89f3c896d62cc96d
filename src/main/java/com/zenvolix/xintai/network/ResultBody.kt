/*
 * Parses the API server's envelope. Each parser reads the whole body as a ResultBody of the
 * requested data type and throws ApiException for any code other than OK. The parsers differ only
 * in how they treat absent data. getErrorMsg turns failures from these parsers or from the network
 * into text for display.
 */
package com.zenvolix.xintai.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Response
import rxhttp.wrapper.parse.Parser
import java.io.IOException
import java.lang.reflect.Type

/**
 * One shared instance, also used by the request builders to write JSON bodies.
 */
internal val gson = Gson()

/** Every answer of the API server: code OK with the data, or another code with a message. */
class ResultBody<T>(val code: Int, val msg: String?, val data: T?) {
    companion object {
        const val OK = 200
    }
}

/** A data payload that wraps its own data (a list answer, e.g. /ys-client-device/selectList). */
class ResultBodyData<T>(val data: T?)

/** The server answered with a code other than OK. */
class ApiException(val code: Int, msg: String?) : RuntimeException(msg)

/** Checks the code; the data may be absent (null). */
class ResultBodyParser<T>(private val type: Type) : Parser<T?> {
    override fun onParse(response: Response): T? = response.readResultBody(type)
}

/** Checks the code and returns the data, which must be present. */
class ResultBodyDataParser<T>(private val type: Type) : Parser<T> {
    /**
     * An OK answer without data becomes an ApiException that carries code OK.
     */
    override fun onParse(response: Response): T =
        response.readResultBody(type) ?: throw ApiException(ResultBody.OK, "数据为空")
}

/** Checks the code and returns the data as a list of [type] (empty when absent). */
class ResultBodyArrayParser<T>(private val type: Type) : Parser<List<T>> {
    /**
     * The list type is built at runtime from the element Type; for example, SurveyReport gives
     * List<SurveyReport>.
     */
    override fun onParse(response: Response): List<T> =
        response.readResultBody(TypeToken.getParameterized(List::class.java, type).type) ?: emptyList()
}

private fun <T> Response.readResultBody(type: Type): T? {
    // A type argument may not be primitive (typeOf<Int>().javaType is int).
    val dataType = if (type is Class<*>) type.kotlin.javaObjectType else type
    // A response without a body throws NullPointerException at body!!. Gson reads the whole
    // character stream into the envelope.
    val body: ResultBody<T> = gson.fromJson(body!!.charStream(), TypeToken.getParameterized(ResultBody::class.java, dataType).type)
    // The code is checked before data is returned, so an error answer never yields data even when
    // it carries some.
    if (body.code != ResultBody.OK) throw ApiException(body.code, body.msg)
    return body.data
}

/** The message to show for a failed request. */
fun Throwable.getErrorMsg(): String = when (this) {
    is ApiException -> message ?: "请求失败（$code）"
    is IOException -> "网络连接失败，请稍后重试"
    else -> message ?: javaClass.simpleName
}

/**
 * Plain-function form of the extension. The separate JVM name keeps it from clashing with the
 * extension, which takes the same Throwable parameter on the JVM.
 */
@JvmName("errorMsgOf")
fun getErrorMsg(t: Throwable): String = t.getErrorMsg()
