// Stand-in for the app's API server (the real backend cannot be had): WeChat sign-in.
package com.zenvolix.xintai.server

import com.zenvolix.xintai.network.ApiException
import java.util.UUID

/*
 * A plain sign-in: the WeChat code stands for the WeChat account (open id "wx-<code>"), so the same code is the same
 * user. getWxInfo tells whether that account has a user; login finds it or creates it and hands out a new token.
 */
internal fun ApiServer.addSignIn() {
    val users = store.table("users")

    route("GET", "/user/login/getWxInfo") { call ->
        val openId = openIdOf(call.string("code"))
        val user = users.firstOrNull { it["wxOpenId"] == openId }
        mapOf(
            "openId" to openId,
            "register" to (user != null),
            "nickName" to (user?.get("nickName") ?: "微信用户"),
            "avatar" to user?.get("avatar")
        )
    }

    route("POST", "/user/login/login") { call ->
        val openId = call.string("wxOpenId") ?: openIdOf(call.string("wxCode"))
        val user = users.firstOrNull { it["wxOpenId"] == openId } ?: mutableMapOf<String, Any?>(
            "uid" to UUID.randomUUID().toString(),
            "wxOpenId" to openId,
            "nickName" to (call.string("nickName") ?: "微信用户"),
            "userName" to (call.string("userName") ?: call.string("nickName") ?: "微信用户"),
            "avatar" to call.string("avatar")
        ).also { users += it }
        user["token"] = UUID.randomUUID().toString()
        user
    }
}

private fun openIdOf(code: String?) = "wx-" + (code ?: throw ApiException(400, "code is missing"))
