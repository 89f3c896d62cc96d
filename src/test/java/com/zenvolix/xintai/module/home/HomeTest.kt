/*
 * Tests HomeXtActivity's tabs and start-up work for a user signed in through the rule. open signs
 * in before building the activity, so every test starts as that user. tab selects a TabLayout
 * position and then runs the main looper so the fragment switch is done. shown picks the one
 * fragment that is not hidden, because tabs hide their pages instead of removing them. The tests
 * cover which page each tab shows, restoring the page after recreation, push registration, the
 * shop tab without WeChat, refreshing membership on resume, and the data tab's devices, articles
 * and watch controls.
 */
package com.zenvolix.xintai.module.home

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zenvolix.xintai.R
import com.zenvolix.xintai.ServerRule
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.connect.MyDeviceActivity
import com.zenvolix.xintai.module.connect.hwSeries.HwSeriesBleService
import com.zenvolix.xintai.module.data.bp.bioDevice.Bio4GDeviceActivity
import com.zenvolix.xintai.module.data.bs.GlucometerInfoActivity
import com.zenvolix.xintai.module.home.main.ChooseConnectTypeDialog
import com.zenvolix.xintai.module.home.main.HomeXtFragment
import com.zenvolix.xintai.module.home.med.MedHomeFragment
import com.zenvolix.xintai.module.home.personal.PersonalXtFragment
import com.zenvolix.xintai.module.medDevice.bind.MedDeviceBindActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The main screen as the start opens it for a signed-in user, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val rule = ServerRule()

    private fun open(): ActivityController<HomeXtActivity> {
        // The user is signed in before the activity is built, so it is created with a user already
        // present.
        rule.signIn()
        return Robolectric.buildActivity(HomeXtActivity::class.java).setup()
    }

    private fun HomeXtActivity.tab(position: Int) {
        findViewById<TabLayout>(R.id.tabLayout).let { it.selectTab(it.getTabAt(position)) }
        // Selecting a tab posts the fragment transaction to the main looper; running it here makes
        // shown() see the new page.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * single throws unless exactly one fragment is visible, so every call also checks that tabs
     * hide one another.
     */
    private fun HomeXtActivity.shown() = supportFragmentManager.fragments.single { !it.isHidden }

    @Test
    fun tabsShowTheirPages() {
        val home = open().get()
        assert(home.shown() is MedHomeFragment)
        home.tab(1)
        assert(home.shown() is HomeXtFragment)
        home.tab(4)
        assert(home.shown() is PersonalXtFragment)
    }

    @Test
    fun recreatedHomeSelectsTheTabOfTheShownPage() {
        val controller = open()
        controller.get().tab(4)
        // recreate rebuilds the activity from its saved state; running the looper afterwards lets
        // the restored fragments attach.
        val home = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assert(home.shown() is PersonalXtFragment)
        // The selected tab must follow the restored page instead of falling back to position 0.
        assertEquals(4, home.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        home.tab(0)
        assert(home.shown() is MedHomeFragment)
    }

    @Test
    fun startRegistersPushThenBindsTheSignedInUser() {
        open()
        val logs = ShadowLog.getLogsForTag("TPush").map { it.msg }
        // The order is asserted as well: the registration log comes before the user-binding log.
        assertEquals(listOf("注册成功，设备token为：stand-in-push-token", "绑定用户id成功"), logs)
    }

    @Test
    fun shopTabWithoutWeChatSaysNotInstalledAndStays() {
        val home = open().get()
        home.tab(2)
        // No WeChat app is present under Robolectric, so the tab shows the toast and the shown
        // page stays on the first tab.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
        assert(home.shown() is MedHomeFragment)
    }

    @Test
    fun resumeFetchesTheMembershipFromTheServer() {
        val controller = open()
        val home = controller.get()
        rule.await { home.liveMyVipInfo.value != null }
        // While the uid is not in paidMembers the server answers vipState 2; once it is added, a
        // pause and resume refetches and the value becomes 1, which shows the fetch repeats on
        // every resume.
        assertEquals(2, home.liveMyVipInfo.value!!.vipState)

        rule.server.store.paidMembers += UserConfigMMKV.user!!.uid
        controller.pause().resume()
        rule.await { home.liveMyVipInfo.value!!.vipState == 1 }
    }

    @Test
    fun dataTabOpensDevicesLoadsMoreArticlesAndHandlesTheWatch() {
        val store = rule.server.store
        // Two detection devices with deviceType 1 and 2; the clicks below show that each type
        // opens a different activity.
        store.table("detectionDevices") += listOf(
            mutableMapOf<String, Any?>("uid" to "u1", "deviceType" to 1L, "imei" to "G1"),
            mutableMapOf<String, Any?>("uid" to "u1", "deviceType" to 2L, "imei" to "B2")
        )
        // A huawei watch in the devices table is what makes the watch's extra-info panel appear on
        // the data tab.
        store.table("devices") += mutableMapOf<String, Any?>("uid" to "u1", "deviceName" to "华为手表", "product" to "huawei", "mac" to "AA:BB")
        val home = open().get()
        home.tab(1)
        val tab = home.shown().requireView()
        val articles = tab.findViewById<RecyclerView>(R.id.articleRecyclerView)
        val devices = tab.findViewById<RecyclerView>(R.id.deviceRecyclerView)
        // The first article page gives 10 items; loading more brings the total to 12 and hides the
        // load-more button.
        rule.await { articles.adapter!!.itemCount == 10 && devices.adapter!!.itemCount == 2 }

        tab.findViewById<View>(R.id.loadMoreArticle).performClick()
        rule.await { articles.adapter!!.itemCount == 12 }
        assertFalse(tab.findViewById<View>(R.id.loadMoreArticle).isShown)

        devices.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // nextStartedActivity removes the intent it returns, so the next click's intent is the one
        // read afterwards.
        shadowOf(home).nextStartedActivity.let {
            assertEquals(GlucometerInfoActivity::class.java.name, it.component!!.className)
            assertEquals("G1", it.getStringExtra("arg1"))
        }
        devices.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(Bio4GDeviceActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        tab.findViewById<View>(R.id.openMyDevice).performClick()
        // Opening MyDevice starts asynchronously, so the test waits with peek, which does not
        // consume the intent, before taking it.
        rule.await { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(MyDeviceActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        assert(tab.findViewById<View>(R.id.extraInfoLayout).isShown)
        tab.findViewById<View>(R.id.extraInfoReconnect).performClick()
        // Reconnect starts HwSeriesBleService; disconnect then hides the panel once its work
        // finishes.
        assertEquals(HwSeriesBleService::class.java.name, shadowOf(home).nextStartedService.component!!.className)
        tab.findViewById<View>(R.id.extraInfoDisconnect).performClick()
        rule.await { !tab.findViewById<View>(R.id.extraInfoLayout).isShown }
    }

    @Test
    fun anotherDataTabDeviceWithoutAWatchAsksWhatToConnect() {
        // A deviceType 3 device and no watch: tapping it opens the connect-type chooser instead of
        // a device screen.
        rule.server.store.table("detectionDevices") += mutableMapOf<String, Any?>("uid" to "u1", "deviceType" to 3L, "imei" to "R3")
        val home = open().get()
        home.tab(1)
        val devices = home.shown().requireView().findViewById<RecyclerView>(R.id.deviceRecyclerView)
        rule.await { devices.adapter!!.itemCount == 1 }
        devices.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = home.supportFragmentManager.fragments.filterIsInstance<ChooseConnectTypeDialog>().single()
        dialog.requireView().findViewById<View>(R.id.bindForFamilyGroup).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MedDeviceBindActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Choosing bind-for-family starts MedDeviceBindActivity and removes the dialog.
        assertFalse(dialog.isAdded)
    }
}
