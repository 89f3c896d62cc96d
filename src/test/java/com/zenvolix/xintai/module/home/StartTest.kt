/*
 * Tests the entry path: SplashScreenActivity's routing, the WeChat button on LoginXtActivity, and
 * how WXEntryActivity handles SendAuth answers. nextScreen reads and consumes the next started
 * activity's class name. The auth tests call onResp directly with a built response, as the WeChat
 * SDK would. A successful code leads to a sign-in request and only afterwards to a screen start,
 * so those tests wait with rule.await before checking.
 */
package com.zenvolix.xintai.module.home

import android.view.View
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.ys.health.wxapi.WXEntryActivity
import com.zenvolix.xintai.R
import com.zenvolix.xintai.ServerRule
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.launch.SplashScreenActivity
import com.zenvolix.xintai.module.login.LoginXtActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Returns null when nothing was started; because the intent is consumed, each call sees the
     * next start.
     */
    private fun nextScreen(activity: android.app.Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun launcherOpensLoginWithoutUserAndHomeWithOne() {
        val first = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // With no user stored, the splash opens login and finishes itself.
        assertEquals(LoginXtActivity::class.java.name, nextScreen(first))
        assertTrue(first.isFinishing)

        // After signIn, a second splash sends the user to home instead.
        rule.signIn()
        val second = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        assertEquals(HomeXtActivity::class.java.name, nextScreen(second))
    }

    @Test
    fun weChatLoginWithoutWeChatSaysNotInstalled() {
        val login = Robolectric.buildActivity(LoginXtActivity::class.java).setup().get()
        login.findViewById<View>(R.id.weChatLogin).performClick()
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun authCodeSignsInAndOpensHome() {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // ERR_OK with a code triggers the sign-in request to the server.
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c7" })
        rule.await { shadowOf(entry).peekNextStartedActivity() != null }
        // The server holds exactly one user after the sign-in, and that user's uid is the one
        // saved to UserConfigMMKV.
        assertEquals(rule.server.store.table("users").single()["uid"], UserConfigMMKV.user!!.uid)
        assertEquals(HomeXtActivity::class.java.name, nextScreen(entry))
    }

    @Test
    fun failedSignInSaysWhyAndGoesBackToLogin() {
        // With the server stopped, the sign-in fails: a network-failure toast is shown and login
        // is opened again.
        rule.server.stop()
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c9" })
        rule.await { shadowOf(entry).peekNextStartedActivity() != null }
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginXtActivity::class.java.name, nextScreen(entry))
    }

    @Test
    fun deniedAndCancelledLoginsSaySo() {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // Denied and cancelled answers each show their own toast with no request, and the entry
        // activity finishes.
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED })
        assertEquals("微信登录被拒绝", ShadowToast.getTextOfLatestToast())
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("登录已取消", ShadowToast.getTextOfLatestToast())
        assertTrue(entry.isFinishing)
    }
}
