// Stand-in for the app's API server (the real backend cannot be had): WeChat sign-in.
package com.zenvolix.xintai.server

import com.zenvolix.xintai.network.ApiException
import java.util.UUID

/*
 * A plain sign-in: the WeChat code stands for the WeChat account (open id "wx-<code>"), so the same code is the same
 * user. Both getWxInfo and login find the account's user or create it; login hands out a new token.
 */
internal fun ApiServer.addSignIn() {
    val users = store.table("users")

    fun userOf(openId: String, call: ApiServer.Call) = users.firstOrNull { it["wxOpenId"] == openId } ?: mutableMapOf<String, Any?>(
            "uid" to UUID.randomUUID().toString(),
            "wxOpenId" to openId,
            "nickName" to (call.string("nickName") ?: "微信用户"),
            "userName" to (call.string("userName") ?: call.string("nickName") ?: "微信用户"),
            "avatar" to call.string("avatar")
        ).also { users += it }

    route("GET", "/user/login/getWxInfo") { call ->
        val openId = openIdOf(call.string("code"))
        val user = userOf(openId, call)
        mapOf("openId" to openId, "register" to true, "nickName" to user["nickName"], "avatar" to user["avatar"])
    }

    route("POST", "/user/login/login") { call ->
        val user = userOf(call.string("wxOpenId") ?: openIdOf(call.string("wxCode")), call)
        user["token"] = UUID.randomUUID().toString()
        user
    }
}

private fun openIdOf(code: String?) = "wx-" + (code ?: throw ApiException(400, "code is missing"))
