/*
 * Tests the medical-device screens. MedDeviceInfoActivity is opened with the device type in arg1
 * and the IMEI in arg2; other tests cover its sub-screens, the fence activity, the binding
 * catalogue, and the sleep-radar summary reached from the home data tab. Each test signs in u1,
 * and bound seeds a medDevices row, while server tables such as sosDevices, fences and footprints
 * hold each screen's data. Screens are stacked fragments in a CommonActivity, so the helpers act
 * on top(), the view of the last fragment that is not hidden. until advances the main looper's
 * clock while requests finish on other threads. tapOffline checks that a command sent to a stopped
 * server reports no success.
 */
package com.zenvolix.xintai.module.medDevice

import android.app.AlertDialog
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.tabs.TabLayout
import com.tencent.mmkv.MMKV
import com.zenvolix.xintai.R
import com.zenvolix.xintai.ServerRule
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.User
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.zenvolix.xintai.module.data.sleep.SleepSubModuleExplainActivity
import com.zenvolix.xintai.module.data.sleepRadar.SleepRadarSummaryActivity
import com.zenvolix.xintai.module.home.HomeXtActivity
import com.zenvolix.xintai.module.medDevice.bind.MedDeviceBindActivity
import com.zenvolix.xintai.module.medDevice.card.fence.XCardFenceActivity
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The medical-device screens as MyDeviceActivity opens them (MedDeviceInfoActivity with type and IMEI), against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // plain HTTP only; a JVM test run before may leave android.os.Build unusable for Conscrypt
class MedDeviceScreensTest {
    @get:Rule
    val rule = ServerRule()
    private val server get() = rule.server
    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun signIn() {
        // Both user fields are written before any screen in the test reads them.
        MMKV.initialize(context)
        UserConfigMMKV.user = User(null, null, null, null, null, "token", "u1", "王芳")
        UserConfigMMKV.selectedFamilyId = "u1"
    }

    /**
     * Builds the row with imei, type, uid u1 and bound state, then appends any extra pairs, which
     * can add keys or override earlier ones. type is stored as a Long, matching the Long values
     * the assertions read back. The same map object is added to the table and returned, so a test
     * can read server-side changes to it later, such as the radar's urls.
     */
    private fun bound(imei: String, type: Int, vararg extra: Pair<String, Any?>) = mutableMapOf<String, Any?>(
        "imei" to imei, "type" to type.toLong(), "uid" to "u1", "isBind" to true, *extra
    ).also { server.store.table("medDevices") += it }

    private fun open(type: Int, imei: String): CommonActivity {
        val intent = Intent(context, MedDeviceInfoActivity::class.java).putExtra("arg1", type).putExtra("arg2", imei)
        return Robolectric.buildActivity(MedDeviceInfoActivity::class.java, intent).setup().get()
    }

    /**
     * idleFor moves the paused main looper clock on by 50 ms, so delayed posts run as well as
     * queued ones; the 10 ms real sleep gives network threads time. After 400 rounds the test
     * fails, naming what it waited for.
     */
    private fun until(what: String, done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
        fail("waited for $what")
    }

    /**
     * The screen pushed last is the last fragment that is not hidden; the lookup throws if there
     * is none.
     */
    private fun CommonActivity.top(): View = supportFragmentManager.fragments.last { !it.isHidden }.requireView()
    private fun CommonActivity.text(id: Int) = top().findViewById<TextView>(id).text.toString()
    private fun CommonActivity.click(id: Int) = top().findViewById<View>(id).performClick()
    private fun CommonActivity.type(id: Int, text: String) = top().findViewById<EditText>(id).setText(text)
    /**
     * The list is measured 1080 wide and up to 8000 tall, then laid out, so rows get view holders
     * even when nothing else has laid it out; the !! throws if the position has no row.
     */
    private fun CommonActivity.row(listId: Int, position: Int): View {
        val list = top().findViewById<RecyclerView>(listId)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
    /**
     * With a condition that is always true, until runs exactly one round: one 50 ms clock advance,
     * which is enough for the screen started by the click to attach.
     */
    private fun CommonActivity.clickItem(listId: Int, position: Int) {
        row(listId, position).performClick()
        until("next screen") { true }
    }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Presses the positive button of the latest dialog, then runs the looper so its handler's work
     * is done.
     */
    private fun confirm() {
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun string(id: Int) = context.getString(id)
    /** Taps [id] while the server is stopped; the request ends with no success toast (no cached answer counts as one). */
    private fun CommonActivity.tapOffline(id: Int) {
        ShadowToast.reset()
        click(id)
        // The latest dialog is the one shown while the tapped request runs, so its closing marks
        // the end of that request.
        until("offline request ended") { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(null, toast())
    }
    /**
     * Searches the view tree depth-first and returns the first NumberPicker found, or null.
     */
    private fun View.numberPicker(): NumberPicker? = this as? NumberPicker ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.numberPicker() }

    @Test
    fun sosPagerDetailShowsStatusPositionAndUnbinds() {
        // With no medDevices row and type 0, no fragment is added at all.
        assertEquals(0, open(0, SOS).supportFragmentManager.fragments.size)
        bound(SOS, 1)
        val aty = open(1, SOS)
        until("pager loaded") { aty.text(R.id.timeAddress).startsWith("2026-12-14 08:30:00 ") }
        // The status and the IMEI line are compared as one pair, so a failure reports both values.
        assertEquals("正常" to "IMEI: $SOS", aty.text(R.id.medSosStatus) to aty.text(R.id.medSosImei))

        // Unbinding shows the disconnected toast, finishes the activity and sets isBind to false
        // in the store.
        aty.click(R.id.disconnect)
        until("unbound") { aty.isFinishing }
        assertEquals(string(R.string.device_disconnected), toast())
        assertEquals(false, server.store.table("medDevices").single()["isBind"])
    }

    @Test
    fun pagerCallAsksForTheSimNumberFirstThenDials() {
        bound(SOS, 1)
        val aty = open(1, SOS) as MedDeviceInfoActivity
        until("pager loaded") { aty.sosDevice != null }
        // Row 0 of the first function list is the call action; with no SIM set it first asks the
        // user to set a phone number.
        aty.clickItem(R.id.medSosFun1RecyclerView, 0)
        assertEquals(string(R.string.device_phone_not_set), shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).message)
        confirm()
        until("SIM screen") { aty.top().findViewById<View>(R.id.saveSosSim) != null }
        // An empty number is rejected with the correct-phone toast.
        aty.click(R.id.saveSosSim)
        assertEquals(string(R.string.plz_input_correct_phone), toast())

        aty.type(R.id.deviceSim, "14700000001")
        aty.click(R.id.saveSosSim)
        // After saving, the screen goes back and reloads; the reload is done once sosDevice.sim
        // holds the new number.
        until("saved, back and reloaded") { aty.sosDevice?.sim == "14700000001" }
        assertEquals(string(R.string.med_cmd_send_success), toast())
        // Now that a SIM is set, the same tap opens the dialer with a tel: URI.
        aty.clickItem(R.id.medSosFun1RecyclerView, 0)
        val dial = shadowOf(aty).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:14700000001", dial.action to dial.data.toString())
    }

    @Test
    fun pagerFamilyAndQuickDialNumbersAreSaved() {
        val aty = loaded(SOS, 1)
        // The family-number form is prefilled from the pager's record; saving with the second
        // entry blank is refused.
        aty.clickItem(R.id.medSosFun3RecyclerView, 0)
        assertEquals("张伟", aty.text(R.id.family1Name))
        aty.click(R.id.save2)
        assertEquals(string(R.string.plz_finish_input_content), toast())
        aty.type(R.id.family2Name, "李娜")
        aty.type(R.id.family2Phone, "13800000002")
        aty.click(R.id.save2)
        until("family number sent") { toast() == string(R.string.med_cmd_send_success) }
        assertEquals("李娜" to "13800000002", pager()["familyName2"] to pager()["familyPhone2"])

        // Goes back to the detail screen before opening the quick-dial SOS numbers at position 1.
        aty.onBackPressedSupport()
        until("detail") { aty.top().findViewById<View>(R.id.medSosStatus) != null }
        aty.clickItem(R.id.medSosFun3RecyclerView, 1)
        assertEquals("13800000009", aty.text(R.id.sosPhone1))
        aty.type(R.id.sosPhone2, "13800000010")
        // Reset so the earlier success toast cannot satisfy the next wait.
        ShadowToast.reset()
        aty.click(R.id.saveSos2)
        until("SOS number sent") { toast() == string(R.string.med_cmd_send_success) }
        assertEquals("13800000010", pager()["sosPhone2"])

        // With the server stopped, the same save ends with no success toast.
        server.stop()
        aty.tapOffline(R.id.saveSos2)
    }

    @Test
    fun pagerMedicationRemindersAreSavedUpToFive() {
        val aty = loaded(SOS, 1)
        aty.clickItem(R.id.medSosFun1RecyclerView, 1)
        // The record starts with one type-2 reminder, the 08:00 one checked below. Four taps bring
        // the total to five, and the fifth tap shows the limit toast instead.
        repeat(5) { aty.click(R.id.addAlert) }
        assertEquals(string(R.string.alert_count_limit5), toast())
        aty.click(R.id.save)
        until("sent and back") { aty.top().findViewById<View>(R.id.medSosStatus) != null }
        assertEquals(5, reminders(2).size)
        assertEquals("08:00", reminders(2)[0]["startTime"])
    }

    @Test
    fun pagerAlarmClockIsAddedAndSwitchedOff() {
        val aty = loaded(SOS, 1)
        aty.clickItem(R.id.medSosFun1RecyclerView, 2)
        aty.click(R.id.addAlert)
        until("editor") { aty.top().findViewById<View>(R.id.saveSetting) != null }
        aty.click(R.id.saveSetting)
        assertEquals(string(R.string.plz_set_repeat_mode), toast())
        aty.click(R.id.everyday)
        aty.click(R.id.saveSetting)
        // The record starts with one type-8 alarm, so a single add makes two. Choosing everyday is
        // stored as repeatType 2, and the new alarm is switched on.
        until("alarm added") { reminders(8).size == 2 }
        assertEquals(listOf("12:30", 2L, 1L), reminders(8)[1].let { listOf(it["startTime"], it["repeatType"], it["switchStatus"]) })
        until("list shows it") { aty.top().findViewById<RecyclerView>(R.id.sosAlarmRecyclerView).adapter!!.itemCount == 2 }

        // The row's switch sends its change straight away, turning the first alarm off without a
        // save.
        aty.row(R.id.sosAlarmRecyclerView, 0).findViewById<View>(R.id.sosGetupSwitch).performClick()
        until("switched off") { reminders(8)[0]["switchStatus"] == 0L }
    }

    @Test
    fun pagerVoiceControlIsSaved() {
        val aty = loaded(SOS, 1)
        aty.clickItem(R.id.medSosFun2RecyclerView, 0)
        assertEquals("2次" to "08:00", aty.text(R.id.sosVoiceRepeatCount) to aty.text(R.id.alertStartTime))
        aty.click(R.id.repeatLayout)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The repeat-count picker sits inside the AppCompat dialog's decor view.
        val ruler = dialog.window!!.decorView.numberPicker()!!
        assertEquals(listOf("1次", "2次", "3次"), ruler.displayedValues.toList())
        // Index 2 is the third entry, so the saved alarmCount becomes 3. The voice switch turns
        // off, giving 0, and the end time keeps its stored value.
        ruler.value = 2
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("3次", aty.text(R.id.sosVoiceRepeatCount))
        aty.click(R.id.sosVoiceSwitch)
        aty.click(R.id.save)
        until("sent and back") { aty.top().findViewById<View>(R.id.medSosStatus) != null }
        assertEquals(listOf(0L, 3L, "22:00"), listOf(pager()["voiceCountSwitch"], pager()["alarmCount"], pager()["voiceCountEndTime"]))
    }

    @Test
    fun cardShowsBatteryItsLocationIsRequestedAndItUnbinds() {
        bound(CARD, 2)
        val aty = open(2, CARD)
        // The battery text comes from the card record's quantityOfElectricity, shown with a
        // percent sign.
        until("card loaded") { aty.text(R.id.xCardBattery) == "65%" }
        assertEquals("正常", aty.text(R.id.xCardStatus))
        aty.click(R.id.xCardMapLayout)
        until("location") { aty.top().findViewById<View>(R.id.locateNow) != null }
        assertEquals("上次定位: 2026-12-14 09:10:00", aty.text(R.id.lastLocationTime))
        aty.click(R.id.locateNow)
        until("command sent") { toast() == string(R.string.med_cmd_send_success) }
        // The store is changed directly, so the 40% after going back proves the detail screen
        // reloads on return.
        pager(1)["quantityOfElectricity"] = 40L
        aty.onBackPressedSupport()
        until("reloaded") { aty.text(R.id.xCardBattery) == "40%" }
        // The map shows a single marker for the card's position.
        assertEquals(1, aty.top().findViewById<com.amap.api.maps.MapView>(R.id.xCardMap).map.mapScreenMarkers.size)
        aty.click(R.id.disconnect)
        until("unbound") { aty.isFinishing }

        // offline, the same unbind and GPS request fail instead of showing the cached answers as done
        server.stop()
        // The new activity still shows the last answer, 40%, while the stopped server makes unbind
        // and locate end with no success, and the activity stays open.
        val offline = open(2, CARD)
        until("card from the cache") { offline.text(R.id.xCardBattery) == "40%" }
        offline.tapOffline(R.id.disconnect)
        assertEquals(false, offline.isFinishing)
        offline.click(R.id.xCardMapLayout)
        until("location") { offline.top().findViewById<View>(R.id.locateNow) != null }
        offline.tapOffline(R.id.locateNow)
    }

    @Test
    fun unknownCardShowsTheServerMessage() {
        // For an IMEI the server does not know, its error message is shown as a toast.
        open(2, "860000000000099")
        until("error") { toast() == "设备不存在" }
    }

    @Test
    fun cardFootprintOfTheDayAndAnEmptyDayBefore() {
        // Today's date in yyyyMMdd, the key the footprint screen queries first; the rows must
        // carry the same key to be found.
        val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        listOf("科苑路" to 1L, "深南大道" to 0L).forEach { (street, tag) ->
            server.store.table("footprints") += mutableMapOf<String, Any?>("deviceId" to "CARD-002", "date" to today, "city" to "深圳市",
                "street" to street, "lat" to 22.54, "lon" to 113.95, "tag" to tag, "radius" to 50L, "recordTime" to 0L,
                "startTime" to "2026-12-14 08:00:00", "endTime" to "2026-12-14 08:40:00")
        }
        val aty = loaded(CARD, 2)
        aty.clickItem(R.id.xCardFun1RecyclerView, 0)
        // The history header is foot_print_history formatted with 1 and 2 for these two rows,
        // which differ only by street and tag.
        until("footprint") { aty.top().findViewById<TextView>(R.id.footPrintHis)?.text == context.getString(R.string.foot_print_history, 1, 2) }
        // The time point shows the time parts of the row's start and end.
        assertEquals("08:00:00~08:40:00", aty.row(R.id.recyclerView, 0).findViewById<TextView>(R.id.timePoint).text.toString())
        // The day before has no rows, so the empty text is shown.
        aty.click(R.id.previousDate)
        until("empty day") { aty.top().findViewById<TextView>(R.id.emptyText)?.text == "暂无足迹数据" }
    }

    @Test
    fun cardFenceIsAddedViewedAndDeleted() {
        val card = loaded(CARD, 2)
        card.clickItem(R.id.xCardFun1RecyclerView, 1)
        // The fence screen is a separate activity; building it from the captured intent carries
        // the card's IMEI.
        val aty = Robolectric.buildActivity(XCardFenceActivity::class.java, shadowOf(card).nextStartedActivity).setup().get()
        until("fence list") { aty.top().findViewById<TextView>(R.id.emptyText) != null }
        // With GPS off, adding a fence is refused with a toast; location(true) turns the provider
        // on and grants the permission.
        location(false)
        aty.click(R.id.addNewFence)
        assertEquals(string(R.string.please_enable_location_info_function), toast())
        location(true)
        aty.click(R.id.addNewFence)
        until("add screen") { aty.top().findViewById<View>(R.id.commitFence) != null }
        // Committing without a name asks for one; the name is then typed into the dialog's
        // EditText.
        aty.click(R.id.commitFence)
        until("name asked") { toast() == string(R.string.plz_input_fence_name) }
        aty.click(R.id.fenceNameLayout)
        (shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).view as EditText).setText("家")
        confirm()
        aty.click(R.id.commitFence)
        until("fence listed") { aty.top().findViewById<RecyclerView>(R.id.sosFenceRecyclerView)?.adapter?.itemCount == 1 }
        // The fence is stored with a default radius of 200.0 as a Double.
        assertEquals(listOf("家", CARD, 200.0), server.store.table("fences").single().let { listOf(it["fenceName"], it["imei"], it["radius"]) })

        aty.clickItem(R.id.sosFenceRecyclerView, 0)
        assertEquals("家" to "200米", aty.text(R.id.fenceName) to aty.text(R.id.fenceRadius))
        aty.click(R.id.deleteFence)
        confirm()
        // Deleting returns to the list screen and removes the store row.
        until("deleted") { aty.top().findViewById<View>(R.id.addNewFence) != null && server.store.table("fences").isEmpty() }
    }

    @Test
    fun cardTakesNoFourthFence() {
        // Three fences already exist for the card, so a fourth is refused with the limit toast.
        repeat(3) { server.store.table("fences") += mutableMapOf<String, Any?>("id" to it.toLong(), "imei" to CARD, "fenceName" to "f$it", "lat" to 22.5, "lon" to 113.9, "radius" to 200L) }
        location(true)
        val aty = Robolectric.buildActivity(XCardFenceActivity::class.java, Intent().putExtra("arg1", CARD)).setup().get()
        until("fences") { aty.top().findViewById<RecyclerView>(R.id.sosFenceRecyclerView).adapter!!.itemCount == 3 }
        aty.click(R.id.addNewFence)
        assertEquals(string(R.string.tip_fence_limit3), toast())
    }

    @Test
    fun cardFamilyAndSosNumbersAreSaved() {
        val aty = loaded(CARD, 2)
        aty.clickItem(R.id.xCardFun1RecyclerView, 2)
        // Row 1 of the SOS list is prefilled from the record; row 1 of the family list is edited
        // and saved on its own.
        assertEquals("13900000022", aty.row(R.id.sosRecyclerView, 1).findViewById<EditText>(R.id.familyPhone).text.toString())
        val row = aty.row(R.id.familyPhoneRecyclerView, 1)
        row.findViewById<EditText>(R.id.familyPhone).setText("13900000012")
        row.findViewById<View>(R.id.savePhone).performClick()
        until("sent") { toast() == string(R.string.med_cmd_send_success) }
        // pager(1) is the card's sosDevices row; saving family row 1 writes familyPhone2.
        assertEquals("13900000012", pager(1)["familyPhone2"])
    }

    @Test
    fun cardCallRecordsAreListed() {
        val aty = loaded(CARD, 2)
        aty.clickItem(R.id.xCardFun2RecyclerView, 0)
        until("records") { aty.top().findViewById<RecyclerView>(R.id.xCardPhoneRecordRecyclerView).adapter!!.itemCount == 2 }
        val first = aty.row(R.id.xCardPhoneRecordRecyclerView, 0)
        assertEquals("呼入 13900000011", first.findViewById<TextView>(R.id.phoneMethod).text.toString() + " " + first.findViewById<TextView>(R.id.phoneNum).text)
        assertEquals("呼出", aty.row(R.id.xCardPhoneRecordRecyclerView, 1).findViewById<TextView>(R.id.phoneMethod).text.toString())
        // compoundDrawablesRelative[0] is the start drawable, which tells incoming calls from
        // outgoing ones.
        val icons = (0..1).map { shadowOf(aty.row(R.id.xCardPhoneRecordRecyclerView, it).findViewById<TextView>(R.id.phoneMethod).compoundDrawablesRelative[0]).createdFromResId }
        assertEquals(listOf(R.mipmap.ic_call_incoming, R.mipmap.ic_call_outgoing), icons)
    }

    @Test
    fun cardReportingIntervalIsSaved() {
        val aty = loaded(CARD, 2)
        aty.clickItem(R.id.xCardFun2RecyclerView, 1)
        // rb10 checked shows the stored interval is 10; choosing rb30 saves heartbeat 30.
        assertTrue(aty.top().findViewById<RadioButton>(R.id.rb10).isChecked)
        aty.click(R.id.rb30)
        aty.click(R.id.save)
        until("sent and back") { aty.top().findViewById<View>(R.id.xCardStatus) != null }
        assertEquals(30L, pager(1)["heartbeat"])

        // The test waits for the reload first, so the reopened form reflects 30; then the offline
        // save leaves the form open.
        until("reloaded") { aty.sosDevice?.heartbeat == 30 }
        server.stop()
        aty.clickItem(R.id.xCardFun2RecyclerView, 1)
        aty.tapOffline(R.id.save)
        assertTrue(aty.top().findViewById<View>(R.id.rb30) != null)
    }

    @Test
    fun sleepRadarDetailAddressIsEdited() {
        // The record already has one picture URL; after saving, urls becomes the old URL, a comma,
        // and the URL built from the uploaded object's key.
        val old = "https://radar-pictures.example/feedback/u1/old.jpg"
        val binding = bound(RADAR, 3, *address, "urls" to old)
        val aty = open(3, RADAR)
        until("radar loaded") { aty.text(R.id.deviceStatus) == "设备状态: 正常" }
        assertEquals("广东省深圳市南山区科苑路8号", aty.text(R.id.deviceAddress))
        aty.clickItem(R.id.sleepRadarRecyclerView, 0)
        // The address form has seven rows; row 1 is the street address field.
        until("address form") { aty.top().findViewById<RecyclerView>(R.id.fallRadarLocationRecyclerView).adapter!!.itemCount == 7 }
        aty.row(R.id.fallRadarLocationRecyclerView, 1).findViewById<EditText>(R.id.frLocationEdit).setText("科苑路9号")
        // Tapping the second picture row starts a picker for a result; the test answers it with a
        // file URI to a three-byte file, which the save uploads into the files table.
        aty.row(R.id.fallRadarPicRecyclerView, 1).performClick()
        val picture = java.io.File(context.cacheDir, "radar.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(aty).receiveResult(shadowOf(aty).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(picture)))
        aty.click(R.id.save)
        // Saving returns to the detail screen, which reloads with the edited address.
        until("saved and reloaded") { aty.top().findViewById<TextView>(R.id.deviceAddress)?.text == "广东省深圳市南山区科苑路9号" }
        assertEquals(string(R.string.med_cmd_send_success), toast())
        val key = server.store.table("files").single()["objectKey"].toString()
        assertEquals("$old,https://radar-pictures.example/$key", binding["urls"])
    }

    @Test
    fun sleepRadarCommandsAreSent() {
        bound(RADAR, 3, "deviceId" to "SR-003")
        val aty = open(3, RADAR) as MedDeviceInfoActivity
        until("radar loaded") { aty.sleepRadarDevice != null }
        aty.clickItem(R.id.sleepRadarRecyclerView, 1)
        // Shows the current mode and no-body duration; toggling the switch in row 3 leaves
        // abnormalStruggleSwitch at 1 after the save.
        assertEquals("睡眠探测模式" to "60分钟", aty.text(R.id.exploreMode) to aty.text(R.id.noBodyDur))
        aty.row(R.id.sleepRadarCmdRecyclerView, 3).findViewById<View>(R.id.srCmdSwitch).performClick()
        aty.click(R.id.save)
        until("sent and back") { aty.top().findViewById<View>(R.id.deviceStatus) != null }
        val radar = server.store.table("sleepRadars").single()
        assertEquals(listOf(1L, 1L, 1L), listOf(radar["abnormalStruggleSwitch"], radar["detectionMode"], radar["heartRateSwitch"]))

        // The test waits for the reload first, so the reopened screen starts from the saved
        // values; the offline save then keeps the command list open.
        until("reloaded") { aty.sleepRadarDevice?.abnormalStruggleSwitch == 1 }
        aty.clickItem(R.id.sleepRadarRecyclerView, 1)
        server.stop()
        aty.tapOffline(R.id.save)
        assertTrue(aty.top().findViewById<View>(R.id.sleepRadarCmdRecyclerView) != null)
    }

    @Test
    fun fallRadarDetailAndCommands() {
        bound(FALL, 4, "deviceId" to "FR-004", *address)
        val aty = open(4, FALL)
        until("radar loaded") { aty.text(R.id.deviceStatus) == "设备状态: 已连接" }
        assertEquals("广东省深圳市南山区科苑路8号", aty.text(R.id.deviceAddress))
        aty.clickItem(R.id.fallRadarFunRecyclerView, 1)
        // Shows the stored alert duration and install height; personBeAlert toggles sameoneAlarm
        // before the save.
        assertEquals("30秒" to "250cm", aty.text(R.id.fallAlertDur) to aty.text(R.id.installHeight))
        aty.click(R.id.personBeAlert)
        aty.click(R.id.save)
        until("sent and back") { aty.top().findViewById<View>(R.id.deviceStatus) != null }
        assertEquals(listOf(1L, 1L, 30L), server.store.table("fallRadars").single().let { listOf(it["sameoneAlarm"], it["fallAlarm"], it["fallAlarmDuration"]) })

        until("reloaded") { (aty as MedDeviceInfoActivity).fallRadarDevice?.sameoneAlarm == 1 }
        aty.clickItem(R.id.fallRadarFunRecyclerView, 1)
        server.stop()
        aty.tapOffline(R.id.save)
        assertTrue(aty.top().findViewById<View>(R.id.personBeAlert) != null)
    }

    @Test
    fun pagerGetUpReminderIsAddedBesideTheMedication() {
        val aty = loaded(SOS, 1)
        (aty.supportFragmentManager.fragments.last { !it.isHidden } as com.zenvolix.xintai.common.CommonFragment).start(com.zenvolix.xintai.module.medDevice.sos.SosGetUpAlertFragment())
        until("get-up list") { aty.top().findViewById<View>(R.id.sosGetupRecyclerView) != null }
        aty.click(R.id.addAlert)
        until("editor") { aty.top().findViewById<View>(R.id.saveSetting) != null }
        aty.click(R.id.everyday)
        aty.click(R.id.saveSetting)
        // Get-up reminders are stored as type 5, and adding one leaves the single type-2
        // medication reminder unchanged.
        until("get-up reminder added") { reminders(5).size == 1 }
        assertEquals(listOf("08:00"), reminders(2).map { it["startTime"] })
    }

    @Test
    fun pagerAlarmListScrollsWithoutSending() {
        @Suppress("UNCHECKED_CAST")
        val list = pager()["sosTimeReminderVoList"] as MutableList<Map<String, Any?>>
        // Twenty more type-8 alarms are appended to the pager record before loading; the first ten
        // are on and the rest off.
        repeat(20) { list += mapOf("type" to 8L, "startTime" to "%02d:00".format(it), "repeatType" to 2L, "switchStatus" to if (it < 10) 1L else 0L) }
        val aty = loaded(SOS, 1)
        aty.clickItem(R.id.medSosFun1RecyclerView, 2)
        val alarms = aty.top().findViewById<RecyclerView>(R.id.sosAlarmRecyclerView)
        alarms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        alarms.layout(0, 0, 1080, 600)
        val before = ShadowDialog.getLatestDialog()
        // Ten 300 px scrolls in a 600 px tall list move row 0 out of view. The latest dialog being
        // the same object shows that no request dialog opened while rows were rebound.
        repeat(10) { alarms.scrollBy(0, 300) }
        assertTrue(alarms.findViewHolderForAdapterPosition(0) == null)
        assertTrue(before === ShadowDialog.getLatestDialog())
    }

    @Test
    fun pagerIsBoundFromTheCatalogue() {
        val aty = Robolectric.buildActivity(MedDeviceBindActivity::class.java).setup().get()
        // The catalogue lists four products; row 0 shows its price.
        until("catalogue") { aty.top().findViewById<RecyclerView>(R.id.medDeviceRecyclerView).adapter!!.itemCount == 4 }
        assertEquals("价格：199元", aty.row(R.id.medDeviceRecyclerView, 0).findViewById<TextView>(R.id.devicePrice).text.toString())
        // Choosing a product fills the remark with its name; next step is refused while the IMEI
        // is empty, and again when the name is empty.
        aty.clickItem(R.id.medDeviceRecyclerView, 0)
        assertEquals("SOS呼叫器", aty.text(R.id.remarkText))
        aty.click(R.id.nextStep)
        assertEquals("请输入体征设备IMEI号", toast())
        aty.type(R.id.remarkText, "")
        aty.type(R.id.imeiText, SOS)
        aty.click(R.id.nextStep)
        assertEquals("请输入体征设备名称", toast())

        aty.type(R.id.remarkText, "奶奶的呼叫器")
        aty.click(R.id.nextStep)
        until("bound") { aty.isFinishing }
        // The bound row keeps the typed name in name and the product name in deviceName; deviceId
        // comes from the server's record for this IMEI.
        assertEquals(listOf(SOS, 1L, "u1", "SOS-001", "奶奶的呼叫器", "SOS呼叫器"),
            server.store.table("medDevices").single().let { listOf(it["imei"], it["type"], it["uid"], it["deviceId"], it["name"], it["deviceName"]) })
        val next = shadowOf(aty).nextStartedActivity
        assertEquals(MedDeviceInfoActivity::class.java.name to SOS, next.component!!.className to next.getStringExtra("arg2"))

        // Offline, the catalogue still comes from the cache, but binding fails and the activity
        // stays open.
        server.stop()
        val offline = Robolectric.buildActivity(MedDeviceBindActivity::class.java).setup().get()
        until("catalogue from the cache") { offline.top().findViewById<RecyclerView>(R.id.medDeviceRecyclerView).adapter!!.itemCount == 4 }
        offline.clickItem(R.id.medDeviceRecyclerView, 0)
        offline.type(R.id.remarkText, "奶奶的呼叫器")
        offline.type(R.id.imeiText, SOS)
        offline.tapOffline(R.id.nextStep)
        assertEquals(false, offline.isFinishing)
    }

    /** The data tab as the start opens it for u1. */
    private fun dataTab(): HomeXtActivity = Robolectric.buildActivity(HomeXtActivity::class.java).setup().get().also { home ->
        home.findViewById<TabLayout>(R.id.tabLayout).let { it.selectTab(it.getTabAt(1)) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The sleep-radar summary that the data tab's entry opens for the selected member. */
    private fun HomeXtActivity.sleepRadar(): CommonActivity {
        // The summary is started asynchronously, so the test waits with peek before consuming the
        // intent and building the activity from it.
        findViewById<View>(R.id.openSleepRadar).performClick()
        until("summary opened") { shadowOf(this).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(SleepRadarSummaryActivity::class.java, shadowOf(this).nextStartedActivity).setup().get()
    }

    /**
     * Binds the radar first, so the summary loads its data; it is ready once the date text
     * appears.
     */
    private fun summary(): CommonActivity {
        bound(RADAR, 3)
        return dataTab().sleepRadar().also { aty -> until("summary") { aty.text(R.id.sleepDate) == "2026-12-14" } }
    }

    @Test
    fun sleepRadarIsBoundFromTheDataTabThenShowsItsStateAndTheLastNight() {
        val home = dataTab()
        val unbound = home.sleepRadar()
        // With no radar bound, the use status shows a placeholder and the device status reads
        // unbound.
        until("summary") { unbound.text(R.id.useStatus) == "有人无人：--" }
        assertEquals("设备状态：未绑定", unbound.text(R.id.sleepRadarStatus))
        unbound.click(R.id.sleepRadarLayout)

        // GPS is off but the permission is granted, so the address step shows the gps_not_enable
        // toast and still opens.
        location(false)
        shadowOf(context).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val aty = Robolectric.buildActivity(MedDeviceBindActivity::class.java, shadowOf(unbound).nextStartedActivity).setup().get()
        until("form for the radar") { aty.top().findViewById<View>(R.id.imeiText) != null }
        aty.type(R.id.imeiText, RADAR)
        aty.click(R.id.nextStep)
        until("address form") { aty.top().findViewById<RecyclerView>(R.id.fallRadarLocationRecyclerView)?.adapter?.itemCount == 7 }
        assertEquals(string(R.string.gps_not_enable), toast())
        aty.clickItem(R.id.fallRadarLocationRecyclerView, 0)
        // Item 4 of the area list is chosen; the area saved in the store follows from that choice.
        shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).clickOnItem(4)
        aty.row(R.id.fallRadarLocationRecyclerView, 1).findViewById<EditText>(R.id.frLocationEdit).setText("科苑路8号")
        aty.click(R.id.save)
        until("bound") { aty.isFinishing }
        assertEquals(listOf("睡眠体征雷达", 3L, 440305L, "科苑路8号", "SR-003"),
            server.store.table("medDevices").single().let { listOf(it["deviceName"], it["type"], it["area"], it["address"], it["deviceId"]) })
        // The screen opened after binding receives type 3 in arg1.
        assertEquals(3, shadowOf(aty).nextStartedActivity.getIntExtra("arg1", 0))

        val radar = home.sleepRadar()
        until("summary") { radar.text(R.id.sleepDate) == "2026-12-14" }
        assertEquals(listOf("设备状态：已绑定", "有人无人：有人", "运动状态：活跃", "离床状态：入床"),
            listOf(R.id.sleepRadarStatus, R.id.useStatus, R.id.sportStatus, R.id.bedStatus).map { radar.text(it) })
        // The summary's breathing and heart values with the heart-rate label, which here reads
        // normal.
        assertEquals(listOf("16", "62", string(R.string.normal)), listOf(R.id.brValue, R.id.HrValue, R.id.HrLabel).map { radar.text(it) })
        radar.click(R.id.sleepRadarLayout)
        val next = shadowOf(radar).nextStartedActivity
        assertEquals(MedDeviceInfoActivity::class.java.name to RADAR, next.component!!.className to next.getStringExtra("arg2"))
    }

    @Test
    fun sleepOfTheLastNightAndTheNightBefore() {
        val aty = summary()
        aty.click(R.id.sleepLayout)
        until("sleep day") { aty.top().findViewById<TextView>(R.id.selectedDate)?.text == "2026-12-14" }
        assertEquals("7" to "10", aty.text(R.id.subModuleData1) to aty.text(R.id.subModuleData3))
        assertEquals("30%" to string(R.string.normal), aty.row(R.id.sleepDataList, 1).let { it.findViewById<TextView>(R.id.itemData).text.toString() to it.findViewById<TextView>(R.id.itemGrade).text.toString() })
        aty.click(R.id.previousDate)
        // The night before shows a different value, and the second row's grade changes to too_low.
        until("night before") { aty.text(R.id.selectedDate) == "2026-12-13" && aty.text(R.id.subModuleData1) == "5" }
        assertEquals(string(R.string.too_low), aty.row(R.id.sleepDataList, 1).findViewById<TextView>(R.id.itemGrade).text.toString())
        aty.clickItem(R.id.sleepDataList, 1)
        assertEquals(SleepSubModuleExplainActivity::class.java.name, shadowOf(aty).nextStartedActivity.component!!.className)
    }

    @Test
    fun nightHeartRate() {
        val aty = summary()
        aty.click(R.id.HrLayout)
        until("heart rate") { aty.top().findViewById<TextView>(R.id.medHrDate)?.text == "2026-12-14" }
        assertTrue(aty.text(R.id.medHrValue).startsWith("58"))
        // substringBefore removes the per-minute unit, leaving only the number.
        assertEquals(listOf("52", "60", "71"), listOf(R.id.minNightHr, R.id.avgNightHr, R.id.maxNightHr).map { aty.text(it).substringBefore(string(R.string.times_per_min)) })
    }

    @Test
    fun nightBreathingRate() {
        val aty = summary()
        aty.click(R.id.brLayout)
        until("breathing") { aty.top().findViewById<TextView>(R.id.medBrDate)?.text == "2026-12-14" }
        assertTrue(aty.text(R.id.medBrValue).startsWith("16"))
        assertEquals(listOf("12", "15", "22"), listOf(R.id.minNightBr, R.id.avgNightBr, R.id.maxNightBr).map { aty.text(it).substringBefore(string(R.string.times_per_min)) })
    }

    /**
     * Casts to MedDeviceInfoActivity and waits for sosDevice; both the pager and the card fill it.
     */
    private fun loaded(imei: String, type: Int) = (open(type, imei) as MedDeviceInfoActivity).also { aty -> until("device loaded") { aty.sosDevice != null } }
    /**
     * Row 0 is the pager's record and row 1 is the card's.
     */
    private fun pager(index: Int = 0) = server.store.table("sosDevices")[index]
    @Suppress("UNCHECKED_CAST")
    private fun reminders(type: Long) = (pager()["sosTimeReminderVoList"] as List<Map<String, Any?>>).filter { it["type"] == type }
    private fun location(on: Boolean) {
        // Sets the GPS provider on the shadow LocationManager and grants fine location, so
        // location checks see the chosen state.
        shadowOf(context.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        shadowOf(context).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private companion object {
        const val SOS = "860000000000001"
        const val CARD = "860000000000002"
        const val RADAR = "860000000000003"
        const val FALL = "860000000000004"
        /**
         * Address pairs spread into the radar rows through bound; the detail screens show these
         * fields as one address line.
         */
        val address = arrayOf<Pair<String, Any?>>("province" to 440000L, "city" to 440300L, "area" to 440305L, "address" to "科苑路8号", "installationPointName" to "卧室")
    }
}
