package com.zenvolix.xintai.module.medDevice

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.tencent.mmkv.MMKV
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.User
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.network.HttpKit
import com.zenvolix.xintai.server.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The medical-device screens as MyDeviceActivity opens them (MedDeviceInfoActivity with type and IMEI), against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MedDeviceScreensTest {
    private val server = ApiServer().start()
    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun signIn() {
        System.setProperty(HttpKit.BASE_URL_PROPERTY, server.url)
        MMKV.initialize(context)
        UserConfigMMKV.user = User(null, null, null, null, null, "token", "u1", "王芳")
        UserConfigMMKV.selectedFamilyId = "u1"
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty(HttpKit.BASE_URL_PROPERTY)
    }

    private fun bound(imei: String, type: Int, vararg extra: Pair<String, Any?>) = mutableMapOf<String, Any?>(
        "imei" to imei, "type" to type.toLong(), "uid" to "u1", "isBind" to true, *extra
    ).also { server.store.table("medDevices") += it }

    private fun open(type: Int, imei: String): CommonActivity {
        val intent = Intent(context, MedDeviceInfoActivity::class.java).putExtra("arg1", type).putExtra("arg2", imei)
        return Robolectric.buildActivity(MedDeviceInfoActivity::class.java, intent).setup().get()
    }

    private fun until(what: String, done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(5)
        }
        fail("waited for $what")
    }

    private fun CommonActivity.top(): View = supportFragmentManager.fragments.last { !it.isHidden }.requireView()
    private fun CommonActivity.text(id: Int) = top().findViewById<TextView>(id).text.toString()
    private fun CommonActivity.click(id: Int) = top().findViewById<View>(id).performClick()
    private fun CommonActivity.clickItem(listId: Int, position: Int) {
        val list = top().findViewById<RecyclerView>(listId)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        until("next screen") { true }
    }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun confirm() = (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    private fun string(id: Int) = context.getString(id)

    @Test
    fun sosPagerDetailShowsStatusPositionAndUnbinds() {
        bound("860000000000001", 1)
        val aty = open(1, "860000000000001")
        until("pager loaded") { aty.text(R.id.medSosStatus) == "正常" }
        assertEquals("IMEI: 860000000000001", aty.text(R.id.medSosImei))
        assertEquals(true, aty.text(R.id.timeAddress).startsWith("2026-12-14 08:30:00 "))

        aty.click(R.id.disconnect)
        until("unbound") { aty.isFinishing }
        assertEquals(string(R.string.device_disconnected), toast())
        assertEquals(false, server.store.table("medDevices").single()["isBind"])
    }
}
