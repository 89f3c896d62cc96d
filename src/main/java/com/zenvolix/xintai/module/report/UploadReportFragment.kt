/*
 * Collects one health report (a date and time, up to five pictures, any number of PDFs and an
 * optional remark) and submits it for the selected family member. `initialize` builds the views
 * and both adapters and registers callbacks on `HealthReportActivity`, and `bindEvent` then wires
 * the clicks, so `initialize` must run first because `bindEvent` uses the lateinit adapters.
 * Picked images reach `picUris` and the picture adapter together, while PDFs come back through a
 * document picker into `pdfAdapter`, with `pdfUris` keeping `Uri.EMPTY` at index 0 as the "add"
 * row. On commit, pictures and then PDFs are copied to the image cache and uploaded through
 * `OssKit`. The returned URLs are joined and posted together with the time and remark.
 */
package com.zenvolix.xintai.module.report

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.common.DatePickerDialogFragment
import com.zenvolix.xintai.common.GlobalVar
import com.zenvolix.xintai.common.ShowPhotoActivity
import com.zenvolix.xintai.common.TimePickerDialogFragment
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.oss.OssKit
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.tools.showPermissionGuide
import com.zenvolix.xintai.tools.addPaddingItemDecoration
import com.zenvolix.xintai.tools.showErrorToast
import com.google.android.material.imageview.ShapeableImageView
import com.jstudio.jkit.FileKit
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter

import java.io.File
import java.io.IOException
import java.util.Calendar

import kotlin.reflect.javaType
import kotlin.reflect.typeOf

import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

import rxhttp.wrapper.utils.UriUtil

class UploadReportFragment : CommonFragment() {

    companion object {
        /**
         * Shows the selected pictures plus one trailing "add" cell, where each entry pairs an
         * is-placeholder flag with the image URI string.
         */
        class PictureSelectedAdapter(context: Context) : ListAdapter<Pair<Boolean, String?>>(context, null) {

            /**
             * Returned for the extra position past the real data, so the last cell is always the
             * add button.
             */
            private val placeHolder: Pair<Boolean, String?> = true to null
            /**
             * Both arguments receive the same position at click time.
             */
            var onDeletePic: ((Int, Int) -> Unit)? = null // index in picUris, adapter position

            override fun setViewLayout(type: Int): Int = R.layout.item_rv_upload_survey_report_pic

            /**
             * One more than the real data, to make room for the add cell; with 3 pictures this
             * returns 4.
             */
            override fun getItemCount(): Int = super.getItemCount() + 1

            /**
             * Any position without real data, including the last one, falls back to `placeHolder`,
             * so callers can test `first` to tell the add cell apart.
             */
            override fun getItem(position: Int): Pair<Boolean, String?> =
                collection?.getOrNull(position)
                    ?: placeHolder

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Pair<Boolean, String?>) {
                val isPlaceHolder = entity.first
                // The add cell hides the delete button and shows the add icon; a picture cell
                // shows the delete button and loads the URI string.
                if (isPlaceHolder) {
                    UIKit.gone(holder.containerView.findViewById<ImageView>(R.id.delPic))
                    holder.containerView.findViewById<ShapeableImageView>(R.id.reportPic)
                        .setImageResource(R.drawable.ic_add_report_pic)
                } else {
                    UIKit.visible(holder.containerView.findViewById<ImageView>(R.id.delPic))
                    holder.containerView.findViewById<ImageView>(R.id.delPic)
                        .setOnClickListener {
                            // The position is read at click time, since earlier removals make the
                            // bind-time one stale. It is also the index into picUris, which matches
                            // while picUris and the adapter data are appended and removed in the
                            // same order.
                            onDeletePic?.invoke(holder.bindingAdapterPosition, holder.bindingAdapterPosition)
                        }
                    ImageKit.with(context).load(entity.second ?: "")
                        .into(holder.containerView.findViewById<ShapeableImageView>(R.id.reportPic))
                }
            }

        }

        /**
         * Lists chosen PDFs, where a `Uri.EMPTY` entry acts as the row that opens the picker.
         */
        class PDFAdapter(context: Context) : ListAdapter<Uri>(context, null) {

            var onPdfDelete: ((Int) -> Unit)? = null // adapter position

            override fun setViewLayout(type: Int): Int = R.layout.item_rv_pdf_upload

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Uri) {
                holder.containerView.findViewById<ImageView>(R.id.pdfIcon)
                    .setImageResource(
                        if (entity == Uri.EMPTY)
                            R.mipmap.ic_empty_pdf
                        else
                            R.mipmap.ic_valid_pdf
                    )
                holder.containerView.findViewById<ImageView>(R.id.delete).apply {
                    // The `Uri.EMPTY` row cannot be deleted, so it keeps its place at index 0.
                    visibility = if (entity != Uri.EMPTY) View.VISIBLE else View.GONE
                }
                holder.containerView.findViewById<TextView>(R.id.pdfTitle).text =
                    UriUtil.displayName(entity, context)
                holder.containerView.findViewById<ImageView>(R.id.delete).apply {
                    setOnClickListener {
                        // The position is read when the click happens, so it stays correct after
                        // earlier rows have been removed.
                        onPdfDelete?.invoke(holder.absoluteAdapterPosition)
                    }
                }
            }

        }
    }

    private lateinit var adapter: PictureSelectedAdapter
    private lateinit var pdfAdapter: PDFAdapter

    override fun setViewLayout(): Int = R.layout.fragment_upload_report

    /**
     * Picked image URIs in display order, kept in step with the picture adapter's data so that an
     * adapter position is also an index here.
     */
    val picUris = mutableListOf<Uri>()

    /**
     * Holds both the chosen date and the chosen time; the pickers each change only their own
     * fields of it.
     */
    var reportDateTime = Calendar.getInstance()

    /**
     * Starts with `Uri.EMPTY` so that index 0 is the picker row; the upload skips that index, and
     * the commit check treats a size of 1 as no PDFs.
     */
    val pdfUris: MutableList<Uri> = mutableListOf(Uri.EMPTY)

    /**
     * Handles the document picker result and appends the picked PDF to the list adapter.
     */
    private val pdfPickLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Nothing is added when the picker returns no URI or a result other than `RESULT_OK`.
        it.data?.data?.let { uri ->
            if (it.resultCode == Activity.RESULT_OK) {
                if (pdfUris.contains(uri)) { // 禁止重复提交PDF
                    showErrorToast(R.string.value_already_exist)
                    return@let
                }
                pdfAdapter.addData(uri)
            }
        }
    }

    override fun initialize() {
        setAppBarTitle(R.string.upload_report_info)
        // Builds the label as the report-time text followed by an asterisk, where only the
        // asterisk takes the theme's error color.
        requireView().findViewById<TextView>(R.id.reportDateTitle).text =
            SpannedString(SpannableStringBuilder().apply {
                append(forString(R.string.report_time))
                val color =
                    ResKit.forAttrColor(supportActivity, R.attr.colorError)
                val colorSpan = ForegroundColorSpan(color)
                // `start` is the length before the asterisk, so the span covers just that one
                // character.
                var start = length
                append("*")
                setSpan(colorSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            })
        requireView().findViewById<TextView>(R.id.reportDate).text =
            TimeKit.toPatternString(reportDateTime.timeInMillis, "yyyy/MM/dd")
        requireView().findViewById<TextView>(R.id.reportTime).text =
            TimeKit.toPatternString(reportDateTime.timeInMillis, "HH:mm")

        adapter = PictureSelectedAdapter(supportActivity)
        val pictureRecyclerView = requireView().findViewById<RecyclerView>(R.id.pictureRecyclerView)
        pictureRecyclerView.adapter = adapter

        pdfAdapter = PDFAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.pdfRecyclerView).apply {
            adapter = pdfAdapter
            addPaddingItemDecoration(this)
        }
        // Fills the PDF list so that it starts out showing only the picker row.
        pdfAdapter.setData(pdfUris)

        (supportActivity as? HealthReportActivity)?.setCheckFocusInEditText { event ->
            if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                // A touch whose y falls outside the remark box clears that box's focus.
                if (!isFocusInEditText(event)) {
                    requireView().findViewById<EditText>(R.id.reportRemark)
                        .clearFocus()
                }
            }
        }

        (supportActivity as? HealthReportActivity)?.setOnAtyImagePick { uri ->
            uri?.let {
                // Appends to `picUris` and to the adapter in the same step, which keeps the two
                // index-aligned for deletion.
                picUris += it
                adapter.addData(listOf(false to it.toString()))
            }
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.collapseAppBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<FrameLayout>(R.id.reportDateLayout).setOnClickListener {
            // The lower bound is the current moment with its year set one lower than the report's
            // year; for a report in year Y the earliest pickable day is the same month and day in
            // year Y−1.
            val min = Calendar.getInstance().apply {
                TimeKit.setYear(this, TimeKit.getYear(reportDateTime) - 1)
            }
            DatePickerDialogFragment.show(
                parentFragmentManager,
                reportDateTime,
                min
            ) { date ->
                reportDateTime.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
                requireView().findViewById<TextView>(R.id.reportDate).text =
                    TimeKit.toPatternString(reportDateTime.timeInMillis, "yyyy/MM/dd")
            }
        }
        requireView().findViewById<FrameLayout>(R.id.reportTimeLayout).setOnClickListener {
            TimePickerDialogFragment.show(parentFragmentManager) { time ->
                reportDateTime.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY))
                // Only the hour and minute change, so the date chosen earlier is kept.
                reportDateTime.set(Calendar.MINUTE, time.get(Calendar.MINUTE))
                requireView().findViewById<TextView>(R.id.reportTime).text =
                    TimeKit.toPatternString(reportDateTime.timeInMillis, "HH:mm")
            }
        }
        // A tap on the add cell asks for image permission and picks an image, while a tap on a
        // picture opens it full screen.
        adapter.setOnItemClickBlock { _, position, _ ->
            if (adapter.getItem(position).first) {
                // `itemCount` includes the add cell, so the limit is 5 pictures: with 5 pictures
                // the count is 6 and the limit message is shown.
                if (adapter.itemCount < 6) {
                    // API 33 and newer ask for `READ_MEDIA_IMAGES`, older versions ask for
                    // `READ_EXTERNAL_STORAGE`; the denied callback does nothing.
                    showPermissionGuide(
                        R.string.camera_storage_hint,
                        if (Build.VERSION.SDK_INT >= 33) arrayListOf(Manifest.permission.READ_MEDIA_IMAGES)
                        else arrayListOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        { pickImage() },
                        {}
                    )
                } else {
                    ToastKit.show(forString(R.string.upload_photo_limit).format(5))
                }
            } else {
                // Only placeholder entries carry a null string, and they take the other branch, so
                // `second` is set here.
                ShowPhotoActivity.showPhoto(supportActivity, adapter.getItem(position).second!!)
            }
        }
        // Only position 0, the `Uri.EMPTY` row, opens the picker; taps on other rows are ignored.
        pdfAdapter.setOnItemClickBlock { _, position, _ ->
            if (position == 0) {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    // Any type is allowed, but `EXTRA_MIME_TYPES` narrows the picker to PDFs.
                    type = "*/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/pdf"))
                }
                pdfPickLauncher.launch(intent)
            }
        }
        // Deletes by adapter position, which matches the index in `pdfUris` because both start
        // with the `Uri.EMPTY` row.
        pdfAdapter.onPdfDelete = { position ->
            pdfUris.removeAt(position)
            pdfAdapter.notifyItemRemoved(position)
        }
        // Removes from `picUris` and from the adapter at the same index, so the two stay aligned.
        adapter.onDeletePic = { picIndex, position ->
            picUris.removeAt(picIndex)
            adapter.removeData(position)
            adapter.notifyItemChanged(position)
        }
        requireView().findViewById<TextView>(R.id.commit).setOnClickListener {
            // Nothing is submitted while no family member is selected.
            val currentFamilyId = UserConfigMMKV.selectedFamilyId ?: return@setOnClickListener
            runTask({
                // This rejects the submit when there are no pictures and `pdfUris` holds only its
                // placeholder, that is, when neither kind of file has been added.
                if (picUris.isEmpty() && pdfUris.size <= 1) {
                    showErrorToast("请至少上传1张报告图片或PDF文件")
                    return@runTask
                }
                // A null result from either upload adds nothing; the picture URLs come first and
                // are followed by the PDF URLs.
                val ossFiles = mutableListOf<String>().apply {
                    addAll(uploadReportPics() ?: mutableListOf())
                    addAll(uploadReportPdf() ?: mutableListOf())
                }
                val paramsMap = hashMapOf<String, Any?>().apply {
                    put("uid", currentFamilyId)
                    put("pictures", ossFiles.joinToString(","))
                    put("hasAuthorization", true)
                    // The time is sent to the second, using the combined date and time from
                    // `reportDateTime`.
                    put("uploadTime", TimeKit.toPatternString(reportDateTime, "yyyy-MM-dd HH:mm:ss"))
                    requireView().findViewById<EditText>(R.id.reportRemark).apply {
                        // `remarks` is left out entirely when the box is empty, rather than being
                        // sent as an empty string.
                        if (text?.isNotEmpty() == true) {
                            put("remarks", text?.toString())
                        }
                    }
                }
                // The response body is parsed as `Any` and not used; a failed request throws out
                // of `runTask`, so the steps after `await()` only run on success.
                postRequest(
                    "/check/report/upload",
                    paramsMap,
                    true,
                    false,
                    CacheMode.ONLY_NETWORK
                ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType))
                    .await()
                ToastKit.show(R.string.commit_succeeded)
                // Tells the caller that a report was added before this screen closes itself.
                setFragmentResult(Activity.RESULT_OK, null)
                supportActivity.onBackPressedSupport()
            }, null, {
                // The lambdas passed after the task show and dismiss the uploading dialog.
                showProgressDialog(R.string.uploading)
            }, {
                dismissProgressDialog()
            })
        }
    }

    /**
     * Returns null when there is no user or no pictures, and the caller treats that as an empty
     * list.
     */
    suspend fun uploadReportPics(): List<String>? {
        val user = UserConfigMMKV.user ?: return null
        return if (picUris.isEmpty()) {
            null
        } else {
            val localFiles = mutableListOf<String>()
            // Each image is copied to a numbered cache file, so picture 0 becomes
            // `survey_report_pic0.jpg`; these names repeat on every submit.
            picUris.forEachIndexed { index, uri ->
                val fileName = "survey_report_pic$index.jpg"
                val tempFile = File(GlobalVar.obtain().imgCachePath, fileName)
                FileKit.copyFileFromUri(supportActivity, uri, tempFile)
                localFiles += tempFile.absolutePath
            }
            // Every picture goes into the same user-based folder with one shared name built from
            // the user id and `.jpg`.
            val folder = OssKit.genSurveyReportPicFolder(user.uid)
            val fileFullName = OssKit.surveyReportPicName(user.uid, ".jpg")
            val uploadedOssFiles = OssKit.uploadFiles(folder, fileFullName, localFiles) {
                // Upload progress is shown as a percentage in the dialog.
                setProgressDialogText("$it%")
            }
            // Upload results are object keys; the host prefix turns them into the URLs sent as
            // "pictures". A failed upload fails the submit, so the report is not sent without them.
            return uploadedOssFiles?.map { "https://reports.storage.example/${it}" }
                ?: throw IOException("report pictures not uploaded")
        }
    }

    /**
     * Uploads each real PDF on its own and returns the URLs in list order; it returns null only
     * when there is no user or `pdfUris` is empty.
     */
    suspend fun uploadReportPdf(): List<String>? {
        val user = UserConfigMMKV.user ?: return null
        return if (pdfUris.isEmpty()) {
            null
        } else {
            mutableListOf<String>().apply {
                pdfUris.forEachIndexed { index, uri ->
                    if (index != 0) { // skip our custom insert "Uri.EMPTY"
                        // `File(it).name` keeps only the last path part of the display name; an
                        // empty name, `.` or `..` falls back to `temp.pdf`.
                        val fileName = UriUtil.displayName(uri, supportActivity)
                            ?.let { File(it).name }
                            ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
                            ?: "temp.pdf"
                        // The copy keeps the display name, so two PDFs with the same name use the
                        // same cache file, one after the other.
                        val tempFile = File(GlobalVar.obtain().imgCachePath, fileName)
                        FileKit.copyFileFromUri(supportActivity, uri, tempFile)
                        val folder = OssKit.genSurveyReportPdfFolder(user.uid)
                        val uploadedOssFile =
                            OssKit.uploadFile(folder, fileName, tempFile.absolutePath) { }
                        // A PDF whose upload returns null fails the submit, so the report is not
                        // sent without it.
                        uploadedOssFile?.let {
                            add("https://reports.storage.example/${it}")
                        } ?: throw IOException("report PDF not uploaded")
                    }
                }
            }
        }
    }

    override fun onImagePick(uri: Uri) {
        // picked images arrive through HealthReportActivity's onAtyImagePick instead
    }

    /**
     * Checks only the vertical position: the touch y must lie between the remark box's top and
     * bottom window coordinates, both ends included.
     */
    private fun isFocusInEditText(event: MotionEvent): Boolean {
        val location = IntArray(2) { 0 }
        requireView().findViewById<EditText>(R.id.reportRemark).getLocationInWindow(location)
        val bottom =
            location[1] + requireView().findViewById<EditText>(R.id.reportRemark).height
        val top = location[1]
        return event.y.toInt() in top..bottom
    }

    /**
     * Joins the items with commas and no spaces; `["a","b"]` gives `"a,b"` and an empty list gives
     * `""`.
     */
    private fun List<String>.toFormatString(): String {
        return buildString {
            this@toFormatString.forEachIndexed { index, it ->
                append(it)
                if (index < this@toFormatString.size - 1)
                    append(",")
            }
        }
    }

    /**
     * Removes the callbacks from the activity so they cannot call `requireView()` once this view
     * has been destroyed.
     */
    override fun onDestroyView() {
        (supportActivity as? HealthReportActivity)?.setCheckFocusInEditText(null)
        (supportActivity as? HealthReportActivity)?.setOnAtyImagePick(null)
        super.onDestroyView()
    }

}
