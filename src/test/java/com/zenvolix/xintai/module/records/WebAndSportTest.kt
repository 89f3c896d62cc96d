/*
 * Drives the knowledge, sport summary, health report and pay result screens against the server
 * store. Each test fills store tables, starts a screen, waits with until for the asynchronous load
 * and then checks the shown texts and the intents the screen fires. Rows are read through
 * ScreenTest.row, which lays the list out first. Some tests also rebind rows or pause and resume a
 * screen to check what changes when state shifts.
 */
package com.zenvolix.xintai.module.records

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.mm.opensdk.modelpay.PayResp
import com.ys.health.wxapi.WXPayEntryActivity
import com.zenvolix.xintai.R
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.module.connect.DeviceScanQRCodeActivity
import com.zenvolix.xintai.module.data.sport.SportDataDetailActivity
import com.zenvolix.xintai.module.data.sport.SportDataSummaryXtActivity
import com.zenvolix.xintai.module.h5.ShowRechargeActivity
import com.zenvolix.xintai.module.h5.ShowWebActivity
import com.zenvolix.xintai.module.knowledge.MedKnowledgeActivity
import com.zenvolix.xintai.module.medHealthDoc.MedHealthDocActivity
import com.zenvolix.xintai.module.report.HealthReportActivity
import com.zenvolix.xintai.payResult.PayResultAbsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Knowledge videos, the sport summary, the web page viewer and the pay result. */
@RunWith(RobolectricTestRunner::class)
class WebAndSportTest : ScreenTest() {

    /**
     * Reads the adapter size without any layout; a list with no adapter yet counts as 0, so until
     * keeps waiting instead of failing.
     */
    private fun count(root: View, listId: Int) = root.findViewById<RecyclerView>(listId).adapter?.itemCount ?: 0
    private fun rowText(root: View, listId: Int, position: Int, id: Int) = row(root, listId, position).findViewById<TextView>(id).text.toString()

    @Test
    fun knowledgeCategoryShowsItsVideosAndPlaysOne() {
        // The screen starts with arg1 = 2L, and the checks below expect that category's subtype
        // and its single video.
        val knowledge = start(MedKnowledgeActivity::class.java, Intent(context, MedKnowledgeActivity::class.java).putExtra("arg1", 2L))
        until("videos") { count(knowledge.top(), R.id.knowVideoRecyclerView) == 1 }
        assertEquals("失眠", rowText(knowledge.top(), R.id.knowSubTypeRecyclerView, 0, R.id.knowSubTypeName))
        assertEquals("改善失眠的小方法", rowText(knowledge.top(), R.id.knowVideoRecyclerView, 0, R.id.knowVideoTitle))

        // The wait checks the title as well as the count because the previous category also showed
        // exactly one video.
        row(knowledge.top(), R.id.knowTypeRecyclerView, 0).performClick()
        until("other category") { count(knowledge.top(), R.id.knowVideoRecyclerView) == 1 && rowText(knowledge.top(), R.id.knowVideoRecyclerView, 0, R.id.knowVideoTitle) == "认识高血压" }
        row(knowledge.top(), R.id.knowVideoRecyclerView, 0).performClick()
        // Clicking a video adds the player view to the top fragment, and the app bar then shows
        // that video's title.
        until("player") { knowledge.top().findViewById<View>(R.id.knowVideoView) != null }
        assertEquals("认识高血压", knowledge.text(R.id.appBarTitle))
    }

    @Test
    fun sportSummaryShowsRiskTilesRecordsAndArticles() {
        // Records are stamped with the current time so they fall on the day the test runs.
        val now = System.currentTimeMillis()
        server.store.table("healthBoxes") += mutableMapOf<String, Any?>("familyUserId" to "u1", "moduleKey" to "SportRecord", "riskInterpret" to "可进行中等强度运动", "riskList" to listOf("3"))
        server.store.table("measureRecords") += mutableMapOf<String, Any?>("familyUserId" to "u1", "itemType" to "sport_step", "recordTime" to now, "value" to "8000")
        // startTime is formatted with Locale.US so its digits are ASCII whatever the default
        // locale.
        server.store.table("sportRecords") += mutableMapOf<String, Any?>("familyUserId" to "u1", "duid" to "s1", "sportName" to "跑步",
            "startTime" to SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(now)))
        val sport = start(SportDataSummaryXtActivity::class.java)
        // Only the article list is waited on; the other lists are read afterwards and must already
        // be filled.
        until("summary") { count(sport.window.decorView, R.id.articleRecyclerView) == 2 }
        assertEquals("已完成" to "可进行中等强度运动", sport.text(R.id.headTitle) to sport.text(R.id.subTitle))
        // Position 1 of the summary list holds the sport_step value 8000 from the store.
        assertEquals("8000", rowText(sport.window.decorView, R.id.sportSummaryRecyclerView, 1, R.id.sportItemValue))
        assertEquals("快走", rowText(sport.window.decorView, R.id.recommendSportRecyclerView, 0, R.id.sportItemTitle))

        row(sport.window.decorView, R.id.sportSummaryRecyclerView, 1).performClick()
        val detail = shadowOf(sport).nextStartedActivity
        // Clicking summary row 1 opens the detail screen with arg1 = 1, the same index as the row.
        assertEquals(SportDataDetailActivity::class.java.name to 1, detail.component!!.className to detail.getIntExtra("arg1", 0))
        row(sport.window.decorView, R.id.sportRecordList, 0).performClick()
        // Clicking a sport record passes that record's duid as arg1.
        assertEquals("s1", shadowOf(sport).nextStartedActivity.getStringExtra("arg1"))
        // No watch is bound: the card asks to bind one.
        assertEquals("绑定设备", sport.text(R.id.cardButton1))
        sport.click(R.id.cardButton1)
        assertEquals(DeviceScanQRCodeActivity::class.java.name, shadowOf(sport).nextStartedActivity.component!!.className)
    }

    @Test
    fun sportCardButtonComesBackOnTheOwnProfile() {
        // Relative r1 is linked to u1 and each member gets its own SportRecord box, so the
        // subtitle shows whose card is loaded.
        server.store.table("relatives") += mutableMapOf<String, Any?>("mainUserId" to "u1", "familyUserId" to "r1", "nickName" to "李梅")
        listOf("r1" to "李梅可散步", "u1" to "可进行中等强度运动").forEach { (member, interpret) ->
            server.store.table("healthBoxes") += mutableMapOf<String, Any?>("familyUserId" to member, "moduleKey" to "SportRecord", "riskInterpret" to interpret, "riskList" to listOf("3"))
        }
        UserConfigMMKV.selectedFamilyId = "r1"
        // The controller is kept so the same screen can later be paused and resumed.
        val controller = Robolectric.buildActivity(SportDataSummaryXtActivity::class.java).setup()
        val sport = controller.get()
        until("relative's card") { sport.text(R.id.subTitle) == "李梅可散步" }
        // On a relative's profile the card button is hidden.
        assertEquals(View.GONE, sport.findViewById<View>(R.id.cardButton1).visibility)

        UserConfigMMKV.selectedFamilyId = "u1"
        // No new screen is started: the change of selectedFamilyId must be picked up on resume
        // alone.
        controller.pause().resume()
        until("own card") { sport.text(R.id.subTitle) == "可进行中等强度运动" }
        assertEquals(View.VISIBLE to "绑定设备", sport.findViewById<View>(R.id.cardButton1).visibility to sport.text(R.id.cardButton1))
    }

    @Test
    fun interpretationPdfOpensAndAnUnsignedEntryShowsNoSignature() {
        server.store.table("reports") += mutableMapOf<String, Any?>("duid" to "d1", "uid" to "u1", "uploadTime" to "2026-03-01 10:20:30",
            "pictures" to "https://reports.storage.example/a.jpg")
        // The first interpretation carries a PDF and a signature given as an image data URI; the
        // second, added next, has neither.
        server.store.table("reportExplains") += mutableMapOf<String, Any?>("reportDuid" to "d1", "explainContent" to "见附件", "createTime" to "2026-03-02",
            "pictures" to "https://reports.storage.example/explain.pdf",
            "sign" to "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC")
        server.store.table("reportExplains") += mutableMapOf<String, Any?>("reportDuid" to "d1", "explainContent" to "未签名", "createTime" to "2026-03-03")
        val launcher = start(MedHealthDocActivity::class.java)
        // The report screen is started from the launcher for duid d1, and next then starts it in
        // turn.
        HealthReportActivity.loadReportDetail(launcher, "d1")
        val report = next<CommonActivity>(launcher)
        until("interpretations") { count(report.top(), R.id.reportResultRecyclerView) == 2 }
        val signed = row(report.top(), R.id.reportResultRecyclerView, 0)
        // A non-null drawable shows that the sign data was turned into an image.
        assertNotNull(signed.findViewById<ImageView>(R.id.doctorSignature).drawable)
        signed.findViewById<View>(R.id.pdfLayout).performClick()
        // PDFs open through the asset page pdf.html with the file URL after the question mark,
        // passed as arg1.
        assertEquals("file:///android_asset/pdf.html?https://reports.storage.example/explain.pdf", shadowOf(report).nextStartedActivity?.getStringExtra("arg1"))

        // The signed entry's row bound to the unsigned one, as the list does when it reuses the row.
        val list = report.top().findViewById<RecyclerView>(R.id.reportResultRecyclerView)
        // Binding position 1 into the holder that showed position 0 checks that the text is
        // replaced and the earlier signature is cleared, not left behind.
        @Suppress("UNCHECKED_CAST")
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(list.findContainingViewHolder(signed)!!, 1)
        assertEquals("未签名", signed.findViewById<TextView>(R.id.interpretContent).text)
        assertNull(signed.findViewById<ImageView>(R.id.doctorSignature).drawable)
    }

    @Test
    fun reportPdfOpensInTheWebViewer() {
        server.store.table("reports") += mutableMapOf<String, Any?>("duid" to "d1", "uid" to "u1", "uploadTime" to "2026-03-01 10:20:30",
            "pictures" to "https://reports.storage.example/surveyReport/u1/pdf/blood.pdf")
        val launcher = start(MedHealthDocActivity::class.java)
        HealthReportActivity.loadReportDetail(launcher, "d1")
        val report = next<CommonActivity>(launcher)
        // A pictures URL ending in .pdf makes the report list one entry under pdfRecyclerView.
        until("pdf") { count(report.top(), R.id.pdfRecyclerView) == 1 }
        row(report.top(), R.id.pdfRecyclerView, 0).performClick()
        val viewer = next<ShowWebActivity>(report)
        // The viewer title is the last path segment of the PDF URL.
        assertEquals("blood.pdf", viewer.findViewById<TextView>(R.id.appBarTitle).text)
        assertEquals("file:///android_asset/pdf.html?https://reports.storage.example/surveyReport/u1/pdf/blood.pdf",
            shadowOf(viewer.top().findViewById<WebView>(R.id.baseWebView)).lastLoadedUrl)

        // An empty URL starts no screen.
        ShowWebActivity.loadUrl(viewer, "")
        assertEquals(null, shadowOf(viewer).nextStartedActivity)
    }

    @Test
    fun payResultShowsTheOrderAndItsPaymentOnlyOncePaid() {
        // The amount 19900 is expected on screen as 199, a factor of 100.
        server.store.table("orders") += mutableMapOf<String, Any?>("orderId" to "o1", "amount" to 19900L, "createTimeStr" to "2026-03-01 10:00:00")
        // The result screen looks the order up by this id, as the expected orderNo o1 shows.
        ShowRechargeActivity.setOrderId("o1")
        val cancelled = start(WXPayEntryActivity::class.java)
        // errCode -2 is the WeChat SDK's user-cancel code; a cancelled payment shows 支付已取消 and --
        // for the method.
        cancelled.onResp(PayResp().apply { errCode = -2 })
        until("order") { cancelled.text(R.id.orderNo) == "o1" }
        assertEquals(listOf("支付已取消", "199", "--"), listOf(cancelled.text(R.id.payResult), cancelled.text(R.id.price), cancelled.text(R.id.orderMethod)))

        // Marking o1 paid in the store lets the next result screen show 支付成功 and 微信支付.
        server.store.paidOrders += "o1"
        val paid = start(PayResultAbsActivity::class.java, Intent(context, PayResultAbsActivity::class.java).putExtra("arg1", 0))
        until("order") { paid.text(R.id.orderMethod) == "微信支付" }
        assertEquals("支付成功", paid.text(R.id.payResult))
    }
}
