/*
 * Drives the JavaScript bridge that web pages get inside the app's web viewer and the VIP centre.
 * The tests call its methods directly, as a page script would, and check the native effects. Each
 * test launches a host screen, opens the web screen from it, and takes the bridge object from the
 * Robolectric shadow of that screen's WebView by its registered name. Effects are read back from
 * started intents, stored user config, toasts and the fake server's tables.
 */
package com.zenvolix.xintai.module.records

import android.webkit.WebView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.h5.BaseJsInterface
import com.zenvolix.xintai.module.h5.ShowRechargeActivity
import com.zenvolix.xintai.module.h5.ShowWebActivity
import com.zenvolix.xintai.module.h5.ShowWebFragment
import com.zenvolix.xintai.module.medHealthDoc.MedHealthDocActivity
import com.zenvolix.xintai.module.report.HealthReportActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What web pages reach through the native bridge of the web viewer and the VIP centre. */
@RunWith(RobolectricTestRunner::class)
class BridgeTest : ScreenTest() {

    /** A page opened in the viewer the way the app opens pages, and the bridge it is given. */
    private fun page(): Pair<ShowWebActivity, BaseJsInterface> {
        // The viewer is opened from a launching screen rather than started directly, so it gets
        // the intent the app itself builds; next then picks up the started viewer.
        val launcher = start(MedHealthDocActivity::class.java)
        ShowWebActivity.loadUrl(launcher, "https://h5.example/#/pages/index/index", "页面")
        val viewer = next<ShowWebActivity>(launcher)
        // The bridge hangs on the WebView of the viewer's top fragment, under
        // ShowWebFragment.JS_BRIDGE, the name pages use to reach it.
        return viewer to shadowOf(viewer.top().findViewById<WebView>(R.id.baseWebView)).getJavascriptInterface(ShowWebFragment.JS_BRIDGE) as BaseJsInterface
    }

    @Test
    fun pageReadsTheSessionAndNoWatch() {
        val (_, bridge) = page()
        val info = JSONObject(bridge.getTokenInfo())
        // Both user id fields hold the signed-in user because no other member is selected, and
        // isPreviewing is 0.
        assertEquals(listOf("t1", "u1", "u1", "xintai", 0), listOf(info["token"], info["mainUserId"], info["familyUserId"], info["clientType"], info["isPreviewing"]))
        // With no watch connected the bridge answers -1.
        assertEquals(-1, bridge.getConnectedDevice())
    }

    @Test
    fun pageOpensNativeScreensPagesAndSwitchesMember() {
        val (viewer, bridge) = page()
        bridge.openNativePage(4004, """{"duid":"d1"}""")
        val report = shadowOf(viewer).nextStartedActivity
        // Code 4004 with a duid must start the report screen with that duid as the arg1 extra.
        assertEquals(HealthReportActivity::class.java.name to "d1", report.component!!.className to report.getStringExtra("arg1"))
        bridge.openPage("https://h5.example/#/pages/sportDetail/sportDetail", "运动详情", """{"titleBarStyle":2}""")
        // The page's titleBarStyle of 2 must reach the new viewer as the int extra arg3; the 0
        // default only shows up if the extra is absent.
        assertEquals(2, shadowOf(viewer).nextStartedActivity.getIntExtra("arg3", 0))

        bridge.openNativePage(4000, """{"uId":"r1"}""")
        // The selection changes, and the viewer finishes, only after the prompt raised by code
        // 4000 is confirmed.
        confirm()
        assertEquals("r1", UserConfigMMKV.selectedFamilyId)
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun vipCentrePayNeedsWeChat() {
        val launcher = start(MedHealthDocActivity::class.java)
        ShowRechargeActivity.showVipCenter(launcher)
        val centre = next<ShowRechargeActivity>(launcher)
        // Here the bridge is read from the activity's own WebView, not from a top fragment.
        val bridge = shadowOf(centre.findViewById<WebView>(R.id.baseWebView)).getJavascriptInterface(ShowWebFragment.JS_BRIDGE) as BaseJsInterface
        bridge.startPay("""{"payMethod":1,"familyUserId":"u1","shopId":1}""")
        // A payMethod 1 request is refused with the toast about WeChat being absent, and no order
        // row may reach the server.
        until("refused") { toast() == "未安装微信" }
        assertTrue(server.store.table("orders").isEmpty())
    }
}
