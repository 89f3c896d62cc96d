/*
 * Collects a clinical follow-up record (time, check items, drug plan and dose, symptom, diagnosis,
 * photos) and posts it to the medical-record endpoint. initialize sets up the two list adapters
 * and shows the current time, and bindEvent attaches the handlers for the date picker, the
 * check-item dialogs, the photo add tile and submit. Picked images arrive through onImagePick,
 * which appends them to the photo adapter as local URI strings. On submit, inputContentCheck must
 * pass first. A background task then uploads each local photo and joins the resulting URLs with
 * the remote ones, posts the form and pops with RESULT_OK.
 */
package com.zenvolix.xintai.module.clinicalHis

import android.content.Context
import android.net.Uri
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.common.DateTimePickerDialogFragment
import com.zenvolix.xintai.common.GlobalVar
import com.zenvolix.xintai.common.ListDialogFragment
import com.zenvolix.xintai.entity.FeedbackAttachment
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.oss.OssKit
import com.zenvolix.xintai.tools.newInputDialog
import com.zenvolix.xintai.tools.showErrorToast
import com.zenvolix.xintai.tools.showIconToast
import com.jstudio.jkit.FileKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.gone
import com.jstudio.jkit.toPatternString
import com.jstudio.jkit.visible
import com.jstudio.jkit.year
import java.io.File
import java.io.IOException
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_case_add.*
import kotlinx.android.synthetic.main.item_rv_case_check.view.*
import kotlinx.android.synthetic.main.item_rv_feedback_attachment.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.ISupportFragment
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * Must be hosted by CaseHistoryActivity, because caseActivity casts supportActivity to it and
 * reads its uid for the upload and the request.
 */
class CaseAddFragment : CommonFragment() {

    /**
     * Holds the chosen follow-up time and starts at the moment the fragment is created. The picker
     * writes into it, and inputContentCheck rejects it if it is later than the clock at submit.
     */
    private val cal = Calendar.getInstance()

    /**
     * The picker's lower bound is the same moment five years back, so with the current year N the
     * earliest choice falls in N-5.
     */
    private val minCal = Calendar.getInstance().apply {
        year -= 5
    }
    /**
     * The upper bound is fixed when the fragment is created, not when the picker opens.
     */
    private val maxCal = Calendar.getInstance()

    /**
     * These are the preset choices offered by the list dialog; the chosen text itself is what gets
     * stored and later sent.
     */
    private val caseItemList = mutableListOf("体格检查", "血液检查", "影像医学检查")

    private lateinit var caseItemAdapter: CaseItemAdapter
    private lateinit var casePicAdapter: CasePicAdapter

    /**
     * The cast runs lazily on first use, so a different host activity fails only when uid is first
     * read.
     */
    private val caseActivity by lazy {
        supportActivity as CaseHistoryActivity
    }

    override fun initialize() {
        setAppBarTitle("病例历程信息")
        caseItemAdapter = CaseItemAdapter(supportActivity)
        caseItemRecyclerView.adapter = caseItemAdapter
        casePicAdapter = CasePicAdapter(supportActivity)
        casePicRecyclerView.adapter = casePicAdapter
        caseDate.text = cal.toPatternString("yyyy-MM-dd HH:mm")
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        // 选择日期时间
        caseDate.setOnClickListener {
            DateTimePickerDialogFragment.show(parentFragmentManager, cal, minCal, maxCal) {
                cal.timeInMillis = it.time
                caseDate.text = cal.toPatternString("yyyy-MM-dd HH:mm")
            }
        }
        // 检查项目 选择
        caseItemLayout.setOnClickListener {
            ListDialogFragment(caseItemList, {
                // A null collection counts as not containing the item, so it is added; an item
                // already present is skipped, which keeps each name once.
                if (caseItemAdapter.collection?.contains(caseItemList[it]) != true) {
                    caseItemAdapter.addData(caseItemList[it])
                }
            }, { it })
                .apply {
                    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                }
                .show(parentFragmentManager, javaClass.simpleName)
        }
        // 创建新检查项目
        addCheckItem.setOnClickListener {
            newInputDialog(R.string.create_check_case, R.string.hint_plz_input, {
                // Empty input and an existing name both get the same "exists" toast and nothing is
                // added.
                if (it.isEmpty() || caseItemAdapter.collection?.contains(it.toString()) == true) {
                    showErrorToast(R.string.check_case_exist)
                } else {
                    caseItemAdapter.addData(it.toString())
                }
            })
        }
        // 病例照片
        casePicAdapter.setOnItemClickBlock { _, position, _ ->
            if (casePicAdapter.getItem(position).isFake) {
                selectPhoto()
            }
        }
        // 提交
        commit.setOnClickListener {
            // Validation runs before the task starts, so nothing is uploaded or posted when a
            // field is missing.
            if (inputContentCheck()) {
                runTask(
                    this,
                    {
                        val objectKeyBuilder = StringBuilder()
                        // The placeholder is dropped by filterNot, and entries without an
                        // objectKey are skipped.
                        casePicAdapter.collection?.let { attachments ->
                            val iterator = attachments.filterNot { it.isFake }.filter {
                                !it.objectKey.isNullOrEmpty()
                            }.iterator()
                            while (iterator.hasNext()) {
                                val next = iterator.next()
                                // 已上传的图片直接使用，本地图片先上传
                                if (next.objectKey?.contains("oss") == true) {
                                    // A comma goes only between entries, so keys a and b give
                                    // "a,b".
                                    objectKeyBuilder.append((if (objectKeyBuilder.isEmpty()) "" else ",") + next.objectKey)
                                } else {
                                    val objectKey = withContext(Dispatchers.IO) {
                                        // Every local photo reuses this one cache file. This works
                                        // because withContext suspends until each copy and upload
                                        // finishes before the loop moves on.
                                        val localFile = File(
                                            GlobalVar.obtain().imgCachePath,
                                            "tempCasePhoto.jpg",
                                        )
                                        FileKit.copyFileFromUri(
                                            supportActivity,
                                            Uri.parse(next.objectKey!!),
                                            localFile
                                        )
                                        // Uploading needs the host activity's uid to be non-null,
                                        // or this throws and the task fails. A failed upload fails
                                        // the task too, so the record is not saved without the photo.
                                        val fileFolder = OssKit.genFeedbackPicFolder(caseActivity.uid!!)
                                        val fileName = OssKit.feedbackPicName(caseActivity.uid!!, ".jpg")
                                        OssKit.uploadFile(
                                            fileFolder,
                                            fileName,
                                            localFile.absolutePath,
                                        ) {} ?: throw IOException("case photo not uploaded")
                                    }
                                    // The object key returned by the upload is appended after a
                                    // fixed base URL.
                                    objectKeyBuilder.append((if (objectKeyBuilder.isEmpty()) "" else ",") + "https://bucket.storage.example/$objectKey")
                                }
                            }
                        }
                        // followUpTime sends the displayed "yyyy-MM-dd HH:mm" text,
                        // inspectionItems joins names with "、", and urls passes the builder
                        // itself. await suspends until the response is parsed, and a failure there
                        // skips the toast, result and pop below.
                        postRequest(
                            "/medical/record/addOrUpdateMedicalRecord",
                            hashMapOf(
                                Pair("diagnosticInfo", diagnose.text.toString()),
                                Pair("disease", disease.text.toString()),
                                Pair("uid", caseActivity.uid),
                                Pair("drugDose", drugDose.text.toString()),
                                Pair("drugName", drugMethodEdit.text.toString()),
                                Pair("followUpTime", caseDate.text.toString()),
                                Pair("inspectionItems", caseItemAdapter.collection?.joinToString("、")),
                                Pair("urls", objectKeyBuilder),
                                Pair("createUserName", UserConfigMMKV.user?.nickName),
                                Pair("createUserPid", UserConfigMMKV.user?.uid),
                            ),
                            true,
                            false,
                            CacheMode.ONLY_NETWORK
                        ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                        showIconToast(R.string.operate_success, R.drawable.ic_done)
                        // The result is set before pop so the fragment that started this one
                        // receives RESULT_OK.
                        setFragmentResult(ISupportFragment.RESULT_OK, null)
                        pop()
                    },
                    null,
                    {
                        showProgressDialog(R.string.operating)
                    },
                    {
                        dismissProgressDialog()
                    })
            }
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure, so only one error toast is shown
     * per tap.
     */
    private fun inputContentCheck(): Boolean {
        if (cal.timeInMillis > System.currentTimeMillis()) {
            showErrorToast("日期时间不能大于当天")
            return false
        }
        // itemCount of the check adapter is its real count, since that adapter adds no placeholder
        // row.
        if (caseItemAdapter.itemCount <= 0) {
            showErrorToast("请填写检查项目")
            return false
        }

        if (drugMethodEdit.text.isNullOrEmpty()) {
            showErrorToast("请填写药物方案")
            return false
        }
        if (drugDose.text.isNullOrEmpty()) {
            showErrorToast("请填写药剂量")
            return false
        }
        if (disease.text.isNullOrEmpty()) {
            showErrorToast("请填写症状")
            return false
        }
        if (diagnose.text.isNullOrEmpty()) {
            showErrorToast("请填写诊断")
            return false
        }
        return true

    }

    companion object {
        /**
         * Lists the check-item names, each row with its own delete button.
         */
        class CaseItemAdapter(context: Context) : ListAdapter<String>(context, null) {
            override fun setViewLayout(type: Int): Int = R.layout.item_rv_case_check

            override fun fillContent(
                holder: BaseRecyclerAdapter.Holder,
                position: Int,
                entity: String,
            ) {
                holder.containerView.caseCheckTitle.text = entity
                holder.containerView.deleteCaseCheck.setOnClickListener {
                    // bindingAdapterPosition is read at click time, so the right row is removed
                    // even after earlier rows were deleted.
                    removeData(holder.bindingAdapterPosition)
                }
            }
        }

        /**
         * Shows photo thumbnails. When a fragment is given, image loading goes through the
         * fragment; otherwise it goes through the context.
         */
        class CasePicAdapter(context: Context, private val fragment: Fragment? = null) : ListAdapter<FeedbackAttachment>(context, null) {
            override fun setViewLayout(type: Int): Int = R.layout.item_rv_feedback_attachment

            // 末尾多出一项作为添加图片的占位
            override fun getItemCount(): Int = super.getItemCount() + 1
            private val placeHolder = FeedbackAttachment(isFake = true)

            override fun getItem(index: Int): FeedbackAttachment {
                // getOrNull turns an out-of-range index or a null collection into the placeholder,
                // so an empty list still shows the add tile.
                return this.collection?.getOrNull(index) ?: placeHolder
            }

            override fun fillContent(
                holder: BaseRecyclerAdapter.Holder,
                position: Int,
                entity: FeedbackAttachment,
            ) {
                // The placeholder hides its delete button and shows the add icon instead of an
                // image.
                if (entity.isFake) {
                    holder.containerView.delAttachment.gone()
                    holder.containerView.attachmentImage.setImageResource(R.mipmap.ic_add_attachment)
                } else {
                    holder.containerView.delAttachment.visible()
                    if (fragment == null) {
                        ImageKit.with(context).load(entity.objectKey ?: "")
                            .into(holder.containerView.attachmentImage)
                    } else {
                        ImageKit.with(fragment).load(entity.objectKey ?: "")
                            .into(holder.containerView.attachmentImage)
                    }
                }
                // The listener is set on every row, including the placeholder whose button is
                // hidden. It removes the bound entity by equality and then redraws the whole list.
                holder.containerView.delAttachment.setOnClickListener {
                    if (!entity.isFake) {
                        collection?.remove(entity)
                    }
                    this.notifyDataSetChanged()
                }
            }
        }
    }

    override fun setViewLayout(): Int = R.layout.fragment_case_add

    override fun onImagePick(uri: Uri?) {
        // A null URI, as from a cancelled pick, is ignored.
        if (uri == null) {
            return
        }

        // The URI string is stored as objectKey with isFake false, so submit later copies and
        // uploads it unless it contains "oss".
        casePicAdapter.addData(FeedbackAttachment(false, uri.toString()))
    }

}
