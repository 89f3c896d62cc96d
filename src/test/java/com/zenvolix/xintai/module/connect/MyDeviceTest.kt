/*
 * Tests MyDeviceActivity's device list against the ServerRule server. setUp initialises MMKV,
 * signs in user uid-1, clears the stored device config, and seeds the server with two medical
 * devices and one watch. One medical device is bound and the other is not. open builds the
 * activity and then polls with waitFor until the adapter holds all three rows, so every test
 * starts from a loaded list. The tests tap rows, dialogs or switches and then check both what the
 * list shows and what the server tables now hold, because a delete or a switch change only counts
 * once it reaches the store.
 */
package com.zenvolix.xintai.module.connect

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import com.zenvolix.xintai.R
import com.zenvolix.xintai.ServerRule
import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.entity.User
import com.zenvolix.xintai.mmkv.DeviceConfigMMKV
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.connect.jiaiFSeries.JiAiFSeriesSwitchSettingDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyDeviceTest {
    @get:Rule
    val rule = ServerRule()
    /**
     * Read through the rule on every access, so the store seen here is the one the rule set up for
     * the current test.
     */
    private val server get() = rule.server
    private val app get() = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        // MMKV has to be initialised before UserConfigMMKV and DeviceConfigMMKV are written below.
        MMKV.initialize(app)
        UserConfigMMKV.user = User(null, null, null, "u", null, "t", "uid-1", "u")
        // Cleared on every run, so the device info that one test stores with setDeviceInfo does
        // not reach the next test.
        DeviceConfigMMKV.clearConfig()
        // The delete tests depend on which row is bound: 860001 is bound and 860002 is not.
        server.store.table("medDevices") += listOf(
            mutableMapOf("uid" to "uid-1", "imei" to "860001", "deviceName" to "SOS呼叫器", "type" to 1, "isBind" to true),
            mutableMapOf("uid" to "uid-1", "imei" to "860002", "deviceName" to "跌倒雷达", "type" to 4, "isBind" to false)
        )
        server.store.table("devices") +=
            mutableMapOf("uid" to "uid-1", "mac" to "AA:BB", "deviceName" to "华为手表", "product" to "huawei", "protocolMode" to 1)
    }

    /**
     * Runs at most 100 rounds, each draining the main looper and then checking; between rounds it
     * sleeps 50 ms so network threads can answer. That gives about five seconds in all, and on
     * timeout it returns silently, so the assertion that follows reports the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    private fun open(intent: Intent = Intent(app, MyDeviceActivity::class.java)): RecyclerView {
        val activity = Robolectric.buildActivity(MyDeviceActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.deviceList)
        // Three rows are expected: the two medical devices plus the one watch from the devices
        // table.
        waitFor { list.adapter?.itemCount == 3 }
        return list
    }

    /**
     * Reads only the attached child views, so it yields just the rows laid out on screen and not
     * every adapter item.
     */
    private fun RecyclerView.names() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.deviceName).text.toString() }

    @Test
    fun listShowsMedicalDevicesFirstAndDeletesAnUnboundOne() {
        val list = open()
        // three rows; the first two fit on the screen
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(listOf("SOS呼叫器", "跌倒雷达"), list.names())
        // Row 1 is the unbound radar, so deleting it only needs the confirmation dialog.
        list.getChildAt(1).findViewById<android.view.View>(R.id.delDevice).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { list.adapter?.itemCount == 2 }
        // Once the radar is gone, the watch moves up into the second visible row.
        assertEquals(listOf("SOS呼叫器", "华为手表"), list.names())
        assertEquals(listOf("860001"), server.store.table("medDevices").map { it["imei"] })
    }

    @Test
    fun aBoundMedicalDeviceMustBeUnboundBeforeDeleting() {
        // Row 0 is the bound SOS device; the delete is refused with a toast and the server table
        // keeps both rows.
        open().getChildAt(0).findViewById<android.view.View>(R.id.delDevice).performClick()
        assertEquals(app.getString(R.string.unbind_before_deleting), ShadowToast.getTextOfLatestToast())
        assertEquals(2, server.store.table("medDevices").size)
    }

    @Test
    fun aFailedLoadWithNothingCachedShowsTheErrorPageAndEndsTheRefresh() {
        // The server is stopped before the activity is built, so the first load and the forced
        // refresh both fail.
        server.stop()
        val activity = Robolectric.buildActivity(MyDeviceActivity::class.java).setup().get()
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoRefresh()
        // Both conditions are needed: the error page must be visible and the refresh spinner must
        // have stopped, not just one of them.
        rule.await { activity.findViewById<android.view.View>(R.id.errorText)?.isShown == true && !refresh.isRefreshing }
    }

    @Test
    fun afterBindingAJiAiWatchItsAlertSwitchReachesTheServer() {
        // Stores a JiAi watch as the current device before the activity opens; with the arg1 extra
        // set to true, the activity shows the watch's switch-setting dialog.
        DeviceConfigMMKV.setDeviceInfo(PlatformSupportDevice(null, "4G 手表", "sd-jiai-1", null, "860003", null, "jiai-f", 4, null, null))
        val list = open(Intent(app, MyDeviceActivity::class.java).putExtra("arg1", true))
        val dialog = (list.context as MyDeviceActivity).supportFragmentManager.fragments
            .filterIsInstance<JiAiFSeriesSwitchSettingDialogFragment>().single()
        lateinit var alerts: RecyclerView
        // Waits for the dialog's alert list to show six rows, capturing the list as soon as it
        // exists.
        waitFor { dialog.view?.findViewById<RecyclerView>(R.id.alertRecyclerView)?.also { alerts = it }?.childCount == 6 }
        alerts.getChildAt(0).findViewById<SwitchCompat>(R.id.alertSwitch).performClick()
        // The server stores the switch as a Long, which is why the checks compare with 1L.
        waitFor { server.store.table("alertConfigs").any { it["heartSwitch"] == 1L } }
        assertEquals(1L, server.store.table("alertConfigs").single { it["uid"] == "uid-1" }["heartSwitch"])
    }
}
