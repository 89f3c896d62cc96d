/*
 * Robolectric tests of adding a device against ServerRule's ApiServer, with MMKV initialised and a
 * fixed user stored before each test. They open AddNewDeviceActivity and wait for its list to
 * fill. They then check grouping, loading the next page on pull-up, the HwSeriesBleService
 * connection states, and the message when the server is down.
 */
package com.zenvolix.xintai.module.connect

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import com.zenvolix.xintai.R
import com.zenvolix.xintai.ServerRule
import com.zenvolix.xintai.entity.User
import com.zenvolix.xintai.mmkv.DeviceConfigMMKV
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.connect.hwSeries.HwSeriesBleService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddDeviceTest {
    @get:Rule
    val rule = ServerRule()
    private val server get() = rule.server
    private val app get() = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        // MMKV must be initialised before the config objects are touched. Clearing the device
        // config keeps one test's stored device out of the next.
        MMKV.initialize(app)
        UserConfigMMKV.user = User(null, null, null, "u", null, "t", "uid-1", "u")
        DeviceConfigMMKV.clearConfig()
    }

    /**
     * Unlike rule.await, this only runs tasks already due, without moving the clock. It returns
     * quietly after about 5 s and leaves failing to the assertions.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    private fun openSupportedDevices(): RecyclerView {
        val activity = Robolectric.buildActivity(AddNewDeviceActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.deviceList)
        waitFor { list.childCount > 0 }
        return list
    }

    /**
     * Only laid-out children are searched, and first throws when no card shows the name.
     */
    private fun RecyclerView.card(name: String) = (0 until childCount).map { getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.deviceTypeName)?.text == name }

    /**
     * Headers show deviceFunGroupName and cards show deviceTypeName; rows with neither are
     * dropped.
     */
    private fun RecyclerView.texts() = (0 until childCount).map { getChildAt(it) }
        .mapNotNull { (it.findViewById<TextView>(R.id.deviceFunGroupName) ?: it.findViewById(R.id.deviceTypeName))?.text?.toString() }

    /** Drags the finger up by 400 pixels from near the bottom, as the user pulls up to load more. */
    private fun View.pullUp() {
        val x = width / 2f
        val y = height - 10f
        // y - dy lifts the finger 40 px per move, ending 400 px above where it started.
        fun touch(action: Int, dy: Float) = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y - dy, 0)
            .also { dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, 0f)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, i * 40f)
        touch(MotionEvent.ACTION_UP, 400f)
    }

    @Test
    fun supportedDevicesAreGroupedAndA4gCardOpensTheCodeScreen() {
        val list = openSupportedDevices()
        // four groups of one device each; the first two fit on the screen
        assertEquals(8, list.adapter!!.itemCount)
        assertEquals(listOf("华为设备", "华为手表", "4G设备", "4G 手表"), list.texts())
        list.card("4G 手表").performClick()
        assertEquals(DeviceScanQRCodeActivity::class.java.name, shadowOf(app as android.app.Application).nextStartedActivity.component?.className)
    }

    @Test
    fun aFullPageOfSupportedDevicesLoadsTheNextOnPullingUp() {
        repeat(27) {
            server.store.table("supportedDevices") +=
                mutableMapOf<String, Any?>("duid" to "sd-b-$it", "deviceName" to "蓝牙设备 $it", "product" to "bestlink-f", "protocolMode" to 1)
        }
        val list = openSupportedDevices()
        // page 1: the first 30 of 31 devices, in four groups
        assertEquals(34, list.adapter!!.itemCount)
        list.scrollToPosition(33)
        shadowOf(Looper.getMainLooper()).idle()
        (list.parent as SmartRefreshLayout).pullUp()
        rule.await { list.adapter!!.itemCount == 35 }
    }

    @Test
    fun huaweiWatchEndsNotConnectedUntilItReportsConnectedThenIsStored() {
        openSupportedDevices().card("华为手表").performClick()
        val started = shadowOf(app as android.app.Application).nextStartedService
        // Robolectric only records startService, so the recorded intent is replayed into a service
        // built here.
        Robolectric.buildService(HwSeriesBleService::class.java, started).create().startCommand(0, 1)
        waitFor { BaseService.liveConnectingDeviceState.value == 134 }
        assertEquals(134, BaseService.liveConnectingDeviceState.value)
        assertTrue(server.store.table("devices").isEmpty())

        // the watch answers as the wearable SDK would once it is in reach
        app.sendBroadcast(Intent(HwSeriesBleService.ACTION_CONNECTION).setPackage(app.packageName)
            .putExtra("connectionStatus", "2").putExtra("deviceId", "HW-1"))
        rule.await { BaseService.liveConnectingDeviceState.value == 139 }
        // The stored row must carry the broadcast's deviceId and the uid stored in setUp.
        assertEquals("HW-1" to "uid-1", server.store.table("devices").single().let { it["deviceId"] to it["uid"] })
    }

    @Test
    fun supportedListWithTheServerDownShowsTheNetworkMessage() {
        // Stopped before the activity opens, so its first request fails.
        server.stop()
        val list = Robolectric.buildActivity(AddNewDeviceActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.deviceList)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast())
        assertEquals(0, list.adapter!!.itemCount)
    }
}
