/*
 * Exercises the health screens end to end under Robolectric against a fake server whose tables the
 * tests fill before acting and read afterwards. The screens covered are the alarm banner, the
 * health document hub with its member switch, visit records and checkup reports. Screens are
 * driven through real clicks on views and list rows, with waits on visible state, because loading
 * happens asynchronously. Picture picking is simulated by granting the media permission, clicking
 * a tile and answering the started picker intent with a file Uri. Failure paths stop the server or
 * flag the storage as down, and then check that nothing was saved and no success toast appeared.
 */
package com.zenvolix.xintai.module.records

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.sun.net.httpserver.HttpServer
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.common.ListDialogFragment
import com.zenvolix.xintai.common.ShowPhotoActivity
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.alarm.AlarmSummaryActivity
import com.zenvolix.xintai.module.home.HomeXtActivity
import com.zenvolix.xintai.module.home.med.MedHomeFragment
import com.zenvolix.xintai.module.medHealthDoc.FamilyListDialogFragment
import com.zenvolix.xintai.module.medHealthDoc.MedHealthDocActivity
import com.zenvolix.xintai.module.report.HealthReportActivity
import com.zenvolix.xintai.module.report.UploadReportFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.imageio.ImageIO

/** Alarms, the health document hub and what it opens: family switch, visit records, checkup reports. */
@RunWith(RobolectricTestRunner::class)
class RecordsTest : ScreenTest() {

    /** The hub as the home tab opens it, once its header shows; the selected member is delivered first. */
    private fun hub(): MedHealthDocActivity {
        // Idling the main looper first runs any pending posts before the hub starts, so the hub
        // reads the member selection the test set.
        shadowOf(Looper.getMainLooper()).idle()
        // The hub is only handed back once the name header has text, which means the member's
        // profile has loaded.
        return start(MedHealthDocActivity::class.java).also { hub -> until("header") { hub.text(R.id.name).isNotEmpty() } }
    }

    private fun relative() {
        // Adds one relative of u1 under id r1, so the family list holds two rows: the user and
        // this relative.
        server.store.table("relatives") += mutableMapOf<String, Any?>(
            "mainUserId" to "u1", "familyUserId" to "r1", "nickName" to "李梅", "genderStr" to "女", "age" to 65L)
    }

    private fun MedHealthDocActivity.open(entry: Int): CommonActivity {
        // Entries are picked by row index in the hub's entrance list; index 1 opens visit records
        // and index 2 the report upload page in these tests.
        row(window.decorView, R.id.rvEntrance, entry).performClick()
        return next(this)
    }

    @Test
    fun alarmBannerOpensTheMonthsAlarmsAndTheirDetail() {
        // Alarms are stamped with the current time so they fall inside the month the summary
        // lists.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        server.store.table("alarms") += mutableMapOf<String, Any?>("familyUserId" to "u1", "alarmDateTime" to now, "type" to 3L,
            "device" to mapOf("deviceName" to "呼叫器", "type" to 1L), "province" to "浙江省", "city" to "杭州市", "area" to "西湖区", "address" to "文三路")
        // This alarm belongs to u2, not the signed-in user, so the list must hold only the first
        // one, which is why the wait expects exactly one item.
        server.store.table("alarms") += mutableMapOf<String, Any?>("familyUserId" to "u2", "alarmDateTime" to now, "type" to 7L)
        val home = start(HomeXtActivity::class.java)
        shadowOf(context).checkActivities(true) // an undeclared screen throws, as on a device
        home.supportFragmentManager.fragments.first { it is MedHomeFragment }.requireView().findViewById<View>(R.id.alarmLayout).performClick()
        val alarms = next<AlarmSummaryActivity>(home)
        until("list") { alarms.top().findViewById<RecyclerView>(R.id.alarmRecyclerView).adapter!!.itemCount == 1 }
        row(alarms.top(), R.id.alarmRecyclerView, 0).performClick()
        // The detail is taken as shown once its map view exists on the top fragment.
        until("detail") { alarms.top().findViewById<View>(R.id.alarmMapView) != null }
        assertEquals("呼叫器", alarms.text(R.id.alarmTitle))
        // Alarm type 3 must be shown with this cause text.
        assertEquals("警报原因：紧急求助", alarms.text(R.id.alarmCause))
    }

    @Test
    fun hubShowsTheSelectedMemberAndSwitchesToAnother() {
        relative()
        UserConfigMMKV.selectedFamilyId = "r1"
        val hub = hub()
        // The header shows the selected relative rather than the signed-in user, with gender and
        // age in one fixed-spacing line.
        assertEquals("李梅" to "性别: 女      年龄: 65", hub.text(R.id.name) to hub.text(R.id.userSimInfo))

        hub.findViewById<View>(R.id.switchFamily).performClick()
        until("dialog") { hub.supportFragmentManager.fragments.any { it is FamilyListDialogFragment } }
        val dialog = hub.supportFragmentManager.fragments.filterIsInstance<FamilyListDialogFragment>().single()
        until("relatives") { dialog.view?.findViewById<RecyclerView>(R.id.rvFamily)?.adapter?.itemCount == 2 }
        // Row 0 of the family list is the user's own entry, labelled as self, ahead of the
        // relative.
        assertEquals("本人", (row(dialog.requireView(), R.id.rvFamily, 0).findViewById<TextView>(R.id.name)).text)
        row(dialog.requireView(), R.id.rvFamily, 0).performClick()
        // Picking row 0 switches the hub back to the user's own profile.
        until("own profile") { hub.text(R.id.name) == "张三" }
    }

    @Test
    fun hubFallsBackToOwnProfileWhenTheMemberCannotBeLoaded() {
        UserConfigMMKV.selectedFamilyId = "gone"
        // The selected id matches no relative, so the hub must show the user's own profile instead
        // of staying empty.
        assertEquals("张三", hub().text(R.id.name))
    }

    @Test
    fun visitRecordIsListedItsPhotoShownAndDeleted() {
        // A real 2 by 2 PNG is encoded so the photo screen has bytes that actually decode into a
        // drawable.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // A loopback HTTP server on port 0 takes a free ephemeral port and serves that PNG at a
        // single path.
        val photos = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/a.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { body -> body.write(png) } }
            start()
        }
        // The photo address takes the port the system assigned, read back after the server
        // started.
        val url = "http://127.0.0.1:${photos.address.port}/a.png"
        server.store.table("cases") += mutableMapOf<String, Any?>("pid" to 1L, "uid" to "u1", "followUpTime" to "2026-03-01 09:00",
            "createUserName" to "张三", "drugName" to "阿司匹林", "drugDose" to "每日一片", "urls" to url)
        val cases = hub().open(1)
        until("listed") { cases.top().findViewById<RecyclerView>(R.id.caseHisRecyclerView)?.adapter?.itemCount == 1 }
        assertEquals("药品名称: 阿司匹林   药物剂量: 每日一片", row(cases.top(), R.id.caseHisRecyclerView, 0).findViewById<TextView>(R.id.drugMethod).text)
        // The first photo thumbnail sits in a nested list inside the first record's row.
        row(row(cases.top(), R.id.caseHisRecyclerView, 0), R.id.casePicRecyclerView, 0).performClick()
        val photo = next<ShowPhotoActivity>(cases).window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ImageView
        until("photo") { photo.drawable != null }
        // The photo server is stopped once the image is shown, since nothing later needs it.
        photos.stop(0)
        row(cases.top(), R.id.caseHisRecyclerView, 0).findViewById<View>(R.id.caseDelete).performClick()
        confirm()
        // Deletion counts as done only when the server table is empty and the success toast is
        // shown.
        until("deleted") { server.store.table("cases").isEmpty() && toast() == "操作成功" }
    }

    @Test
    fun visitRecordsBeyondTheFirstPageLoadOnPullingUp() {
        // Fifty-one records exceed one page: the first load must show exactly 50, and the next
        // page adds the one left over, for 51.
        repeat(51) { i ->
            server.store.table("cases") += mutableMapOf<String, Any?>("pid" to i + 1L, "uid" to "u1", "followUpTime" to "2026-03-01 09:00", "drugName" to "药$i")
        }
        val cases = hub().open(1)
        val list = { cases.top().findViewById<RecyclerView>(R.id.caseHisRecyclerView)?.adapter?.itemCount }
        until("first page") { list() == 50 }
        // A fling that reaches the list's end starts loading this way (the layout has no footer to pull).
        SmartRefreshLayout::class.java.getDeclaredMethod("setStateDirectLoading", Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(cases.top().findViewById<SmartRefreshLayout>(R.id.refreshLayout), true)
        // The second load appends to the list rather than replacing it, so the count rises from 50
        // to 51.
        until("second page") { list() == 51 }
    }

    @Test
    fun visitRecordIsAddedOnceComplete() {
        val cases = hub().open(1)
        until("list") { cases.top().findViewById<View>(R.id.addNewCase) != null }
        cases.click(R.id.addNewCase)
        until("add page") { cases.top().findViewById<View>(R.id.commit) != null }
        cases.click(R.id.commit)
        // Committing an empty form is refused first for the missing checkup item, before any other
        // field is checked.
        assertEquals("请填写检查项目", toast())
        cases.click(R.id.caseItemLayout)
        until("items") { cases.supportFragmentManager.fragments.any { it is ListDialogFragment<*> } }
        val items = cases.supportFragmentManager.fragments.filterIsInstance<ListDialogFragment<*>>().single().requireView() as ListView
        // Choosing position 1 in the item list fills the checkup item, so the next commit fails on
        // the drug plan instead.
        items.performItemClick(items, 1, 1)
        cases.click(R.id.commit)
        assertEquals("请填写药物方案", toast())
        cases.type(R.id.drugMethodEdit, "阿司匹林")
        cases.type(R.id.drugDose, "每日一片")
        cases.type(R.id.disease, "头晕")
        cases.type(R.id.diagnose, "高血压")
        cases.click(R.id.commit)
        until("saved and listed") { cases.top().findViewById<RecyclerView>(R.id.caseHisRecyclerView)?.adapter?.itemCount == 1 }
        val saved = server.store.table("cases").single()
        // The saved row takes the uid and author from the signed-in user and the item text from
        // the chosen list entry.
        assertEquals(listOf("u1", "血液检查", "阿司匹林", "张三"), listOf(saved["uid"], saved["inspectionItems"], saved["drugName"], saved["createUserName"]))
        assertEquals("填写人: 张三", row(cases.top(), R.id.caseHisRecyclerView, 0).findViewById<TextView>(R.id.caseUser).text)

        // The same record saved again while the server is down is not saved, so the page stays.
        cases.click(R.id.addNewCase)
        until("add page") { cases.top().findViewById<View>(R.id.commit) != null }
        cases.click(R.id.caseItemLayout)
        until("items") { cases.supportFragmentManager.fragments.any { it is ListDialogFragment<*> } }
        (cases.supportFragmentManager.fragments.filterIsInstance<ListDialogFragment<*>>().single().requireView() as ListView).let { it.performItemClick(it, 1, 1) }
        listOf(R.id.drugMethodEdit to "阿司匹林", R.id.drugDose to "每日一片", R.id.disease to "头晕", R.id.diagnose to "高血压").forEach { (id, text) -> cases.type(id, text) }
        server.stop()
        // Old toasts are cleared so the null check below only sees toasts raised by this failed
        // commit.
        ShadowToast.reset()
        cases.click(R.id.commit)
        // The attempt is over when the latest dialog has closed, which the test takes as the end
        // of the request.
        until("tried") { ShadowDialog.getLatestDialog()?.isShowing == false }
        assertEquals(null, toast())
        // The add page stays on top because the record was not saved.
        assertTrue(cases.top().findViewById<View>(R.id.commit) != null)
    }

    @Test
    fun checkupReportIsUploadedWithAPicture() {
        val report = hub().open(2)
        until("upload page") { report.top().findViewById<View>(R.id.commit) != null }
        report.click(R.id.commit)
        // Committing with no picture is refused with a toast asking for at least one report image
        // or PDF.
        until("refused") { toast() == "请至少上传1张报告图片或PDF文件" }

        report.upload("空腹")
        val saved = server.store.table("reports").single()
        assertEquals("u1" to "空腹", saved["uid"] to saved["remarks"])
        val key = server.store.table("files").single()["objectKey"].toString()
        // Uploaded files are keyed by the report folder, the user id and a picture folder.
        assertTrue(key.startsWith("surveyReport/u1/picture/"))
        // The report stores the picture as the storage host followed by that same object key.
        assertEquals("https://reports.storage.example/$key", saved["pictures"])
    }

    @Test
    fun checkupReportPicturesAreRemovedAsTappedAndNotSentWhenTheirUploadFails() {
        val report = hub().open(2)
        until("upload page") { report.top().findViewById<View>(R.id.commit) != null }
        // Three small files stand in for gallery picks; their bytes only need to exist, not to
        // decode.
        val pictures = listOf("a", "b", "c").map { Uri.fromFile(File(context.cacheDir, "$it.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }) }
        // After i pictures the add tile sits at position i, so the tiles are clicked at 0, 1 and 2
        // in turn.
        pictures.forEachIndexed { i, picture -> report.pick(i, picture) }
        val page = report.supportFragmentManager.fragments.filterIsInstance<UploadReportFragment>().single()
        row(report.top(), R.id.pictureRecyclerView, 0).findViewById<View>(R.id.delPic).performClick()
        // Deleting row 0 removes a and leaves b, c; row 1 is then c, so only b remains, as the
        // assertion on picUris expects.
        row(report.top(), R.id.pictureRecyclerView, 1).findViewById<View>(R.id.delPic).performClick()
        assertEquals(listOf(pictures[1]), page.picUris)

        // The storage refuses the picture: nothing is sent and no success is shown.
        server.store.storageDown = true
        report.click(R.id.commit)
        until("tried") { ShadowDialog.getLatestDialog()?.isShowing == false }
        assertTrue(server.store.table("reports").isEmpty())
        // Only the success toast is ruled out, since the failure message is not fixed here.
        assertTrue(toast() != "提交成功")
    }

    /** Picks [picture] through the add tile at [position] of the upload page on top. */
    private fun CommonActivity.pick(position: Int, picture: Uri) {
        shadowOf(this).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        row(top(), R.id.pictureRecyclerView, position).performClick()
        // The picker's started intent is answered with RESULT_OK and the picture Uri as data, the
        // way a gallery returns a choice.
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picture))
    }

    /** Fills the upload page on top with one picture and [remark], and sends it. */
    private fun CommonActivity.upload(remark: String) {
        shadowOf(this).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        row(top(), R.id.pictureRecyclerView, 0).performClick()
        val picture = File(context.cacheDir, "report.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        type(R.id.reportRemark, remark)
        click(R.id.commit)
        // The toast is cleared once success shows, so a later wait for the same text cannot pass
        // on a stale toast.
        until("uploaded") { toast() == "提交成功" }
        ShadowToast.reset()
    }

    @Test
    fun personalHealthReportListsUploadedReportsAndOpensOne() {
        val home = start(HomeXtActivity::class.java)
        // Tab index 4 holds the entry to the personal health report; the looper is idled so that
        // tab's views exist before the click.
        home.findViewById<TabLayout>(R.id.tabLayout).let { it.selectTab(it.getTabAt(4)) }
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<View>(R.id.healthReportLayout).performClick()
        val reports = next<CommonActivity>(home)
        until("empty list") { reports.top().findViewById<TextView>(R.id.emptyText)?.isShown == true }

        listOf("空腹", "复查").forEach { remark ->
            reports.click(R.id.uploadReport)
            until("upload page") { reports.top().findViewById<View>(R.id.commit) != null }
            reports.upload(remark)
            // After each upload the list must grow to match the server's report count, so the
            // second upload is waited on as well.
            until("listed") { reports.top().findViewById<RecyclerView>(R.id.reportRecyclerView)?.adapter?.itemCount == server.store.table("reports").size }
        }
        // The second uploaded report shows in row 1, so the list keeps upload order.
        assertEquals("复查", row(reports.top(), R.id.reportRecyclerView, 1).findViewById<TextView>(R.id.reportRemark).text)

        val first = server.store.table("reports").first()
        // An interpretation is linked to the first report by its duid after upload, so the detail
        // has one result to show.
        server.store.table("reportExplains") += mutableMapOf<String, Any?>("reportDuid" to first["duid"], "reportTypeName" to "血常规",
            "explainContent" to "各项正常", "createTime" to "2026-03-02")
        row(reports.top(), R.id.reportRecyclerView, 0).performClick()
        until("detail") { reports.top().findViewById<RecyclerView>(R.id.reportResultRecyclerView)?.adapter?.itemCount == 1 }
        assertEquals("备注: 空腹", reports.text(R.id.reportRemark))
        assertEquals("各项正常", row(reports.top(), R.id.reportResultRecyclerView, 0).findViewById<TextView>(R.id.interpretContent).text)
    }

    @Test
    fun reportDetailShowsItsInterpretationOrSaysItIsMissing() {
        server.store.table("reports") += mutableMapOf<String, Any?>("duid" to "d1", "uid" to "u1", "uploadTime" to "2026-03-01 10:20:30",
            "remarks" to "空腹", "pictures" to "https://reports.storage.example/a.jpg,https://reports.storage.example/b.pdf")
        server.store.table("reportExplains") += mutableMapOf<String, Any?>("reportDuid" to "d1", "reportTypeName" to "血常规",
            "explainContent" to "各项正常", "createTime" to "2026-03-02")
        val hub = hub()
        HealthReportActivity.loadReportDetail(hub, "d1")
        val detail = next<CommonActivity>(hub)
        // The upload time is shown without its seconds, so the wait matches the trimmed text.
        until("report") { detail.text(R.id.reportDate) == "报告时间: 2026-03-01 10:20" }
        assertEquals("备注: 空腹", detail.text(R.id.reportRemark))
        assertEquals("各项正常", row(detail.top(), R.id.reportResultRecyclerView, 0).findViewById<TextView>(R.id.interpretContent).text)
        // With an interpretation present, the tip about a missing interpretation stays hidden.
        assertEquals(View.GONE, detail.top().findViewById<View>(R.id.interpretFlagTip).visibility)

        HealthReportActivity.loadReportDetail(hub, "none")
        next<CommonActivity>(hub)
        // An unknown duid still opens the detail screen, which then reports the content as wrong
        // with a toast.
        until("refused") { toast() == "内容有误" }
    }
}
