/*
 * Wraps each test. before starts an ApiServer, points HttpKit at it through a system property and
 * clears the stored user; after stops the server and removes the property. signIn puts a user row
 * on the server and stores the same uid and token locally, so both sides agree.
 */
package com.zenvolix.xintai

import android.os.Looper
import com.zenvolix.xintai.entity.User
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.network.HttpKit
import com.zenvolix.xintai.server.ApiServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The stand-in server for one test, with the app pointed at it and nobody signed in. */
class ServerRule : ExternalResource() {
    lateinit var server: ApiServer

    override fun before() {
        server = ApiServer().start()
        System.setProperty(HttpKit.BASE_URL_PROPERTY, server.url)
        UserConfigMMKV.user = null
    }

    override fun after() {
        server.stop()
        System.clearProperty(HttpKit.BASE_URL_PROPERTY)
    }

    /** Signs a user of the server in the way App.onSignIn keeps it. */
    fun signIn(uid: String = "u1"): User {
        server.store.table("users") += mutableMapOf<String, Any?>("uid" to uid, "nickName" to "张三", "token" to "t1")
        return User(null, null, null, "张三", null, "t1", uid, "张三").also { UserConfigMMKV.user = it }
    }

    /** Runs the main looper (and its clock) until [done] holds, for at most about five seconds. */
    fun await(done: () -> Boolean) {
        repeat(250) {
            // 250 rounds give 12.5 s of looper clock and 5 s of real sleep. Server answers come on
            // other threads, and their callbacks then run on the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}
