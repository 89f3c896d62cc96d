/*
 * Tests PersonalXtFragment on tab 4 of HomeXtActivity: the profile, the unread badge, membership,
 * doctor binding and unbinding, the health-kit expiry prompt, and the WeChat-only entries. Before
 * each test a user is saved and the stored health-kit result is reset; start then builds home,
 * switches to the tab and settles. There are two ways to wait: until polls a condition, and settle
 * waits for RxHttp's OkHttp dispatcher to stay idle. resume runs pause and then resume on the
 * shared controller, which makes the page fetch its data again.
 */
package com.zenvolix.xintai.module.home.personal

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.ServerRule
import com.zenvolix.xintai.common.BindDoctorDialogFragment
import com.zenvolix.xintai.entity.User
import com.zenvolix.xintai.mmkv.AppConfigMMKV
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.home.HomeXtActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rxhttp.RxHttp

@RunWith(RobolectricTestRunner::class)
class PersonalXtFragmentTest {
    @get:Rule
    val rule = ServerRule()
    private val server get() = rule.server
    /**
     * Set by start; resume and the doctor test use it, so start must run first.
     */
    private lateinit var home: ActivityController<HomeXtActivity>
    private val uid = "u-personal"

    @Before
    fun openPersonalTab() {
        // Reset so that the true value the health-kit test expects after start comes from this
        // run's server answer.
        AppConfigMMKV.lastAuthorizeHealthKitResult = false
        UserConfigMMKV.setUser(User(68, null, "男", "老张", null, "token", uid, "老张"))
    }

    private fun start(): View {
        home = Robolectric.buildActivity(HomeXtActivity::class.java).setup()
        home.get().toTabFragment(4)
        settle()
        // The !! throws if the tab switch did not attach a PersonalXtFragment.
        return home.get().findFragment(PersonalXtFragment::class.java)!!.requireView()
    }

    /**
     * Runs up to 500 rounds of a looper drain plus a check, sleeping 10 ms between rounds, then
     * fails with the given name.
     */
    private fun until(what: String, check: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(10)
        }
        throw AssertionError("never came: $what")
    }

    /** Waits until no request has run for a while and the main looper has taken every answer. */
    private fun settle() {
        var quiet = 0
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            // Any running OkHttp call sets the count back to 0, so 20 idle checks in a row are
            // needed, about 200 ms. For example, if a call is still running at the 15th check,
            // counting starts over from 0.
            quiet = if (RxHttp.client.dispatcher.runningCallsCount() == 0) quiet + 1 else 0
            if (quiet == 20) return
            Thread.sleep(10)
        }
        throw AssertionError("requests never settled")
    }

    private fun resume() = home.pause().resume()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Compares icons by the resource id the drawable was created from, not by pixels.
     */
    private fun View.drawableRes(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun profileShowsTheSignedInUserAndAskToLoginWithoutOne() {
        val page = start()
        until("profile") { page.text(R.id.personalUserName) == "老张" }
        // The info line combines the user's gender and age fields from the saved User.
        assertEquals("男 · 68 岁", page.text(R.id.personalInfo))
        // Clearing the user updates the open page to the login prompt without restarting it.
        UserConfigMMKV.setUser(null)
        until("to login") { page.text(R.id.personalUserName) == "去登录" }
    }

    @Test
    fun unreadBadgeShowsTheCountCapsItAt99AndHidesAtZero() {
        val messages = server.store.table("messages")
        repeat(7) { messages += mutableMapOf<String, Any?>("uid" to uid, "readState" to 0) }
        val badge = start().findViewById<TextView>(R.id.notificationCount)
        until("7") { badge.visibility == View.VISIBLE && badge.text == "7" }
        // Adding 100 rows makes 107 unread, which the badge shows capped as 99+.
        repeat(100) { messages += mutableMapOf<String, Any?>("uid" to uid, "readState" to 0) }
        resume()
        until("99+") { badge.text == "99+" }
        // With every message marked read, the next resume hides the badge.
        messages.forEach { it["readState"] = 1 }
        resume()
        until("hidden") { badge.visibility != View.VISIBLE }
    }

    @Test
    fun membershipShowsSubscribeUntilPaidThenTheVipBadge() {
        val page = start()
        until("subscribe") { page.text(R.id.vipExpiredDate) == "开通会员，享受健康权益" }
        // Before payment the inactive badge drawable is shown; after the uid joins paidMembers and
        // the page resumes, the VIP icon replaces it.
        assertEquals(R.mipmap.ic_vip_badge_inactive, page.drawableRes(R.id.vipIcon))
        server.store.paidMembers += uid
        resume()
        until("vip") { page.drawableRes(R.id.vipIcon) == R.mipmap.ic_vip_icon }
        assertTrue(page.text(R.id.vipExpiredDate).startsWith("家庭版 : "))
    }

    @Test
    fun defaultManagerBindsOrFailsAndTheBoundDoctorDialogUnbinds() {
        val page = start()
        until("vip info") { home.get().liveMyVipInfo.value != null }
        fun chooseDefaultManager() {
            page.findViewById<View>(R.id.doctorLayout).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            home.get().supportFragmentManager.fragments.filterIsInstance<ChooseBindingMgrTypeDialog>().single()
                .requireView().findViewById<View>(R.id.defMgrGroup).performClick()
        }
        // A copy of the doctor list is kept and the table emptied, so the first default-manager
        // binding fails; the copy is put back before the second attempt.
        val doctors = server.store.table("doctors").toList()
        server.store.table("doctors").clear()
        chooseDefaultManager()
        until("failed") { ShadowToast.getTextOfLatestToast() == "绑定医生失败" }
        // Lets the failed request end completely, so the retry starts with no call in flight.
        settle()
        server.store.table("doctors") += doctors
        chooseDefaultManager()
        until("bound") { ShadowToast.getTextOfLatestToast() == "绑定医生成功" }
        // The successful bind writes a doctorBindings row for this uid naming the doctor.
        assertEquals("王医生", server.store.table("doctorBindings").single { it["uid"] == uid }["doctorName"])
        until("doctor card") { page.text(R.id.doctorName) == "王医生" }
        page.findViewById<View>(R.id.doctorLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        home.get().supportFragmentManager.fragments.filterIsInstance<BindDoctorDialogFragment>().single()
            .requireView().findViewById<View>(R.id.bindAction).performClick()
        // Confirms the unbind dialog; the binding row for the uid must then be gone from the
        // store.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until("unbound") { ShadowToast.getTextOfLatestToast() == "解绑成功" }
        assertTrue(server.store.table("doctorBindings").none { it["uid"] == uid })
    }

    @Test
    fun boundDoctorDialogListsATeamMemberWithoutAName() {
        // The team member has a duid, title and institution but no name field.
        server.store.table("doctorBindings") += mutableMapOf<String, Any?>("uid" to uid, "doctorName" to "王医生",
            "doctorTeamVoList" to listOf(mapOf("duid" to "doctor-2", "technicalTitle" to "护士", "institutionName" to "示例医院")))
        val page = start()
        until("doctor card") { page.text(R.id.doctorName) == "王医生" }
        page.findViewById<View>(R.id.doctorLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val team = home.get().supportFragmentManager.fragments.filterIsInstance<BindDoctorDialogFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.doctorTeamRecyclerView)
        // The missing name leaves the text starting with a space before the title, followed by a
        // newline and the institution.
        assertEquals(" 护士\n示例医院", team.getChildAt(0).findViewById<TextView>(R.id.teamDoctorInfo).text.toString())
    }

    @Test
    fun lapsedHealthKitAuthorizationPromptsOnce() {
        // Counts the shown AlertDialogs whose message is the expiry prompt.
        fun prompts() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .count { shadowOf(it).message.toString() == "华为运动健康授权已过期，是否重新授权？" }
        // A status 1 row means authorized, so start stores true.
        server.store.table("healthKitAuth") += mutableMapOf<String, Any?>("uid" to uid, "status" to 1)
        start()
        assertTrue(AppConfigMMKV.lastAuthorizeHealthKitResult)
        // With the row removed, the next resume finds the authorization lapsed and prompts.
        server.store.table("healthKitAuth").clear()
        resume()
        until("expiry prompt") { prompts() == 1 }
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // A second resume after dismissing must not prompt again; settle waits for every request,
        // so the count checked is final.
        resume()
        settle()
        assertEquals(1, prompts())
    }

    @Test
    fun healthShareAndServiceSayWeChatIsNotInstalled() {
        val page = start()
        page.findViewById<View>(R.id.service).performClick()
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
        // Reset so the second check cannot pass on the first toast.
        ShadowToast.reset()
        val list = page.findViewById<RecyclerView>(R.id.entranceList)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
    }
}
