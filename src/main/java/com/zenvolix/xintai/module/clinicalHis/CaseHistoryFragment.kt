/*
 * Shows one user's medical case records as a paged list, with photo thumbnails and a delete action
 * on each record. initialize attaches the loading layer and the adapter. bindEvent wires the back,
 * add, delete and load-more actions. doExtra fetches the page held in pageNum and either replaces
 * or extends the list. pageNum is state shared by load-more, the failure rollback and the reload
 * after a case is added. bindEvent uses medCaseAdapter, so initialize must run first; a lateinit
 * property read before it is set throws.
 */
package com.zenvolix.xintai.module.clinicalHis

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.common.ShowPhotoActivity
import com.zenvolix.xintai.entity.FeedbackAttachment
import com.zenvolix.xintai.entity.MedCaseItem
import com.zenvolix.xintai.entity.MedCaseSummary
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.loadsir.ListEmptyCallback
import com.zenvolix.xintai.loadsir.ListLoadingCallback
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.newAlertDialog
import com.zenvolix.xintai.tools.showIconToast
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class CaseHistoryFragment : CommonFragment() {

    /**
     * Wraps the refresh layout and switches it between the loading, empty and success views.
     */
    lateinit var loadService: LoadService<Any>

    lateinit var medCaseAdapter: MedCaseAdapter

    /**
     * Index of the page being requested or last loaded, starting at 1. Load-more raises it, a
     * failed load above page 1 lowers it, and a successful add resets it to 1.
     */
    private var pageNum: Int = 1

    override fun initialize() {
        setAppBarTitle("病历历程")
        loadService =
            LoadSir.getDefault().register(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout))
        medCaseAdapter = MedCaseAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.caseHisRecyclerView).adapter = medCaseAdapter
        // Pull-to-refresh is turned off, so new data comes only from load-more or from the reload
        // in onFragmentResult.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        // The record is read by position when the delete icon is tapped. The row is removed only
        // if the awaited request returns without throwing.
        medCaseAdapter.onDelete = { idx ->
            val record = medCaseAdapter.getItem(idx)
            newAlertDialog(R.string.confirm_delete_case, {
                runTask(this@CaseHistoryFragment, {
                    postRequest(
                        "/medical/record/removeMedicalRecord",
                        hashMapOf("pid" to record.pid),
                        true,
                        false,
                        CacheMode.ONLY_NETWORK
                    ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                    showIconToast(R.string.operate_success, R.drawable.ic_done)
                    medCaseAdapter.removeData(idx)
                    // Deleting the last visible row swaps the list for the empty view. No reload
                    // is made, so rows on pages not yet loaded stay unseen until the next load.
                    if (medCaseAdapter.itemCount<=0){
                        loadService.showCallback(ListEmptyCallback::class.java)
                    }
                }, null, {
                    // The progress dialog opens before the request starts and is closed in the
                    // finishing block.
                    showProgressDialog(R.string.operating)
                }, {
                    dismissProgressDialog()
                })
            })
        }
        requireView().findViewById<MaterialButton>(R.id.addNewCase).setOnClickListener {
            // onFragmentResult checks only the result code, not this request code.
            startForResult(CaseAddFragment(), 12313)
        }
        // Load-more asks for the page after the last one loaded; doExtra appends it to the list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            pageNum++
            doExtra()
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun doExtra() {
        runTask(this, {
            // The uid is sent only when the host activity is a CaseHistoryActivity; in any other
            // host it is null. Each page holds 50 records. If the network request fails, cached
            // data is read instead.
            val result = getRequest(
                "/health/records/getMedicalRecordList",
                hashMapOf<String, Any?>(
                    "uid" to (supportActivity as? CaseHistoryActivity)?.uid,
                    "pageNum" to pageNum,
                    "pageSize" to 50
                ),
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(ResultBodyDataParser<MedCaseSummary>(typeOf<MedCaseSummary>().javaType)).await()
            // Each page's records are sorted newest follow-up first. Page 1 replaces the whole list
            // (a null record list is passed straight through) and later pages are appended.
            val records = result.records?.sortedByDescending { item -> item.followTimeMillis }?.toMutableList()
            // For example, a first load replaces the list, and load-more with pageNum 2 appends. A
            // null record list on a later page is appended as empty.
            if (pageNum == 1) medCaseAdapter.setData(records) else medCaseAdapter.addData(records.orEmpty())
            // Later pages can return no records without emptying the list. This check shows the
            // empty view only when the adapter as a whole holds no rows.
            if (medCaseAdapter.itemCount>0){
                loadService.showSuccess()
            }else{
                loadService.showCallback(ListEmptyCallback::class.java)
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .setEnableLoadMore(pageNum < result.pages)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }, {
            // A failed load-more stays on the last page loaded, so the next pull asks for it again.
            if (pageNum > 1) pageNum--
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
        }, { if (pageNum == 1) loadService.showCallback(ListLoadingCallback::class.java) }, {
            dismissProgressDialog()
        })
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Any RESULT_OK restarts from page 1. Because page 1 uses setData, the rows already loaded
        // are replaced.
        if (resultCode==Activity.RESULT_OK){
            pageNum = 1
            doExtra()
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_case_history
    }

    @SuppressLint("SetTextI18n")
    companion object {
        /**
         * Binds each case record's text fields, a nested thumbnail list and a delete icon. The
         * delete icon passes the row position to onDelete.
         */
        class MedCaseAdapter(context: Context) : ListAdapter<MedCaseItem>(context, null) {

            var onDelete: ((Int) -> Unit)? = null

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: MedCaseItem) {
                holder.itemView.findViewById<TextView>(R.id.caseDate).text = entity.followUpTime
                holder.itemView.findViewById<TextView>(R.id.caseUser).text =
                    "填写人: ${entity.createUserName}"
                holder.itemView.findViewById<TextView>(R.id.drugMethod).text =
                    "药品名称: ${entity.drugName}   药物剂量: ${entity.drugDose}"
                holder.itemView.findViewById<TextView>(R.id.checkContent).text =
                    entity.inspectionItems
                holder.itemView.findViewById<TextView>(R.id.disease).text =
                    entity.disease
                holder.itemView.findViewById<TextView>(R.id.diagnose).text =
                    entity.diagnosticInfo
                // The nested photo adapter and its click handler are created once per row view and
                // reused when the holder is recycled. The click looks up the photo in that adapter
                // at click time, so it opens the image of the record bound now.
                if (holder.itemView.findViewById<RecyclerView>(R.id.casePicRecyclerView).adapter == null) {
                    val photoAdapter = MedPhotoAdapter(context)
                    holder.itemView.findViewById<RecyclerView>(R.id.casePicRecyclerView).adapter =
                        photoAdapter
                    photoAdapter.setOnItemClickBlock { _, photoPosition, _ ->
                        photoAdapter.getItem(photoPosition).objectKey?.let { url ->
                            ShowPhotoActivity.showPhoto(context, url)
                        }
                    }
                }
                // urls is a comma-separated string. For example, "a.jpg,,b.jpg" gives two
                // attachments, and a null urls gives setData(null).
                val picAttachment = entity.urls?.split(",")?.filter {
                    it.isNotEmpty()
                }?.map { url ->
                    FeedbackAttachment(false, url)
                }
                (holder.itemView.findViewById<RecyclerView>(R.id.casePicRecyclerView).adapter as MedPhotoAdapter).setData(
                    picAttachment?.toMutableList()
                )
                holder.itemView.findViewById<ImageView>(R.id.caseDelete).setOnClickListener {
                    // The position is read when the click happens, not when the row is bound. This
                    // keeps it correct after earlier rows have been removed.
                    onDelete?.invoke(holder.bindingAdapterPosition)
                }
            }

            override fun setViewLayout(type: Int): Int = R.layout.item_rv_case_history
        }

        /**
         * Shows thumbnails only: each item's delete icon is hidden, and a null objectKey is loaded
         * as an empty string.
         */
        class MedPhotoAdapter(context: Context) : ListAdapter<FeedbackAttachment>(context, null) {
            override fun fillContent(
                holder: BaseRecyclerAdapter.Holder,
                position: Int,
                entity: FeedbackAttachment
            ) {
                UIKit.gone(holder.itemView.findViewById<ImageView>(R.id.delAttachment))
                ImageKit.with(context)
                    .load(entity.objectKey ?: "")
                    .into(holder.itemView.findViewById<ShapeableImageView>(R.id.attachmentImage))
            }

            override fun setViewLayout(type: Int): Int = R.layout.item_rv_feedback_attachment
        }
    }

}
