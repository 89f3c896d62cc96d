/*
 * Checks WeChat sign-in against a local ApiServer: getWxInfo with a code, then login with an open
 * id, after which the users table holds exactly the signed-in user. Both requests use
 * CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE, so once the server stops the same getWxInfo request
 * can still be answered from the cache. The base URL is set as a system property for the test and
 * cleared in finally.
 */
package com.zenvolix.xintai.network

import com.zenvolix.xintai.server.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

@OptIn(ExperimentalStdlibApi::class)
@RunWith(RobolectricTestRunner::class)
class SignInRequestTest {
    class WxInfo(val openId: String, val register: Boolean)
    class SignedIn(val uid: String, val token: String?)

    private fun wxInfo(params: Map<String, Any?>) =
        getRequest("/user/login/getWxInfo", params, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
            .toParser(ResultBodyDataParser<WxInfo>(typeOf<WxInfo>().javaType))

    @Test
    fun weChatCodeSignsInAndTheCachedAnswerServesWhenTheServerIsGone() = runBlocking {
        val server = ApiServer().start()
        System.setProperty(HttpKit.BASE_URL_PROPERTY, server.url)
        try {
            val params = hashMapOf<String, Any>("code" to "c1")
            assertTrue(wxInfo(params).await().register)
            // The final getWxInfo call repeats the exact parameters of the call just before the
            // stop, whose answer the cache mode can fall back on.
            params["wxOpenId"] = "wx-c1"
            val user = postRequest("/user/login/login", params, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .toParser(ResultBodyDataParser<SignedIn>(typeOf<SignedIn>().javaType)).await()
            assertTrue(user.token!!.isNotEmpty())
            assertEquals(user.uid, server.store.table("users").single()["uid"])
            assertTrue(wxInfo(params).await().register)

            server.stop()
            assertTrue(wxInfo(params).await().register)
        } finally {
            // stop runs again here so the server ends even when an assertion fails first.
            server.stop()
            System.clearProperty(HttpKit.BASE_URL_PROPERTY)
        }
    }
}
