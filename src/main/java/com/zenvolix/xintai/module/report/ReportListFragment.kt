/*
 * Shows one page of a person's checkup reports and reloads it after a successful upload.
 * initialize registers the recycler view with LoadSir and attaches the adapter. bindEvent and
 * doExtra both use those lateinit fields, so they depend on initialize running first. A row tap
 * pushes the interpretation page for that report. The upload button starts the upload page for a
 * result, and a RESULT_OK result runs doExtra again.
 */
package com.zenvolix.xintai.module.report

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.SurveyReport
import com.zenvolix.xintai.entity.SurveyReportSummary
import com.zenvolix.xintai.loadsir.ListEmptyCallback
import com.zenvolix.xintai.loadsir.ListLoadingCallback
import com.zenvolix.xintai.network.Api
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

/** The checkup reports of [HealthReportActivity.uid]: a tap opens one with its interpretation; the button uploads another. */
class ReportListFragment : CommonFragment() {

    /**
     * Swaps the recycler area between the loading, empty and content states.
     */
    private lateinit var loadService: LoadService<Any>

    private lateinit var reportAdapter: ReportAdapter

    override fun setViewLayout(): Int = R.layout.fragment_report_list

    override fun initialize() {
        // The registration must happen before doExtra shows its first callback, because
        // showCallback goes through this service.
        loadService = LoadSir.getDefault().register(requireView().findViewById<RecyclerView>(R.id.reportRecyclerView))
        reportAdapter = ReportAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.reportRecyclerView).adapter = reportAdapter
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        // The tapped row's duid becomes "arg1", the same key HealthReportActivity reads as a
        // report id.
        reportAdapter.setOnItemClickBlock { _, position, _ ->
            start(ReportInterpretResultFragment().apply { arguments = bundleOf("arg1" to reportAdapter.getItem(position).duid) })
        }
        requireView().findViewById<TextView>(R.id.uploadReport).setOnClickListener {
            // onFragmentResult checks only the result code, not this request code.
            startForResult(UploadReportFragment(), 12314)
        }
    }

    /**
     * typeOf and javaType need the experimental opt-in. The resulting Type tells the parser what
     * to deserialize the data as.
     */
    @OptIn(ExperimentalStdlibApi::class)
    override fun doExtra() {
        runTask(this, {
            // Fetches page 1 with at most 50 reports; later pages are never requested. The uid
            // comes from the host activity. Under any other host it is null, and the GET builder
            // then leaves it out of the query. The cache mode falls back to a cached answer when
            // the network request fails.
            val result = getRequest(
                Api.HealthReport.GET_SURVEY_REPORT_SUMMARY,
                hashMapOf<String, Any?>("uid" to (supportActivity as? HealthReportActivity)?.uid, "pageNum" to 1, "pageSize" to 50),
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(ResultBodyDataParser<SurveyReportSummary>(typeOf<SurveyReportSummary>().javaType)).await()
            // The records are copied into a mutable list for the adapter.
            reportAdapter.setData(result.records.toMutableList())
            // An empty page shows the empty state. A failed request never gets here: with no
            // onError, runTask only logs it.
            if (reportAdapter.itemCount > 0) {
                loadService.showSuccess()
            } else {
                loadService.showCallback(ListEmptyCallback::class.java)
            }
        }, onStart = { loadService.showCallback(ListLoadingCallback::class.java) })
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // The list reloads when an upload went through.
        if (resultCode == Activity.RESULT_OK) {
            doExtra()
        }
    }

    /**
     * Each row shows a report's upload time and remarks as the server sent them.
     */
    class ReportAdapter(context: Context) : ListAdapter<SurveyReport>(context, null) {
        override fun setViewLayout(type: Int): Int = R.layout.item_rv_report

        override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: SurveyReport) {
            holder.itemView.findViewById<TextView>(R.id.reportUploadTime).text = entity.uploadTime
            holder.itemView.findViewById<TextView>(R.id.reportRemark).text = entity.remarks
        }
    }
}
