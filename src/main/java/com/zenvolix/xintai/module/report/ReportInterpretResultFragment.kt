/*
 * Shows one report fetched by the id found under "arg1" in the fragment arguments. initialize
 * creates the three adapters and attaches them to their lists. bindEvent then wires clicks onto
 * those adapters, so it relies on initialize having run first. doExtra loads the report in runTask
 * behind a progress dialog, and on success updateUI pushes the date, remark, attachments and
 * interpretation items into the views and adapters. Attachments are sorted into PDFs or images by
 * their "pdf" suffix, and PDFs open through a bundled asset page that takes the file path as its
 * query string.
 */
package com.zenvolix.xintai.module.report

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.common.ShowPhotoActivity
import com.zenvolix.xintai.entity.SurveyReport
import com.zenvolix.xintai.entity.SurveyReportItem
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.module.h5.ShowWebActivity
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.addPaddingItemDecoration
import com.zenvolix.xintai.tools.forString
import com.google.android.material.imageview.ShapeableImageView
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.gone
import com.jstudio.jkit.invisible
import com.jstudio.jkit.adapter.ListAdapter
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.toParser
import rxhttp.tryAwait

class ReportInterpretResultFragment : CommonFragment() {

    override fun setViewLayout(): Int = R.layout.fragment_report_interpret_result

    private lateinit var picAdapter: ReportPicAdapter
    private lateinit var pdfAdapter: PdfAdapter
    private lateinit var resultAdapter: InterpretResultAdapter

    /**
     * Read from the arguments once, on first use, and then cached by lazy.
     */
    private val reportId : String? by lazy { arguments?.getString("arg1") }
    override fun initialize() {

        setAppBarTitle(R.string.report_detail)

        picAdapter = ReportPicAdapter(supportActivity)
        pdfAdapter = PdfAdapter(supportActivity)
        resultAdapter = InterpretResultAdapter(supportActivity)

        requireView().findViewById<RecyclerView>(R.id.pictureRecyclerView).adapter = picAdapter
        requireView().findViewById<RecyclerView>(R.id.pdfRecyclerView).adapter = pdfAdapter
        // Only the PDF list gets the padding decoration; the picture and result lists are left as
        // they are.
        requireView().findViewById<RecyclerView>(R.id.pdfRecyclerView).addPaddingItemDecoration()
        requireView().findViewById<RecyclerView>(R.id.reportResultRecyclerView).adapter = resultAdapter
    }

    override fun bindEvent() {

        requireView().findViewById<ImageView>(R.id.collapseAppBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        picAdapter.setOnItemClickBlock { _, pos, _ ->
            ShowPhotoActivity.showPhoto(supportActivity, picAdapter.getItem(pos))
        }
        pdfAdapter.setOnItemClickBlock { _, pos, _ ->
            val url = "file:///android_asset/pdf.html?${pdfAdapter.getItem(pos)}"
            val title = url.substringAfterLast("/")
            ShowWebActivity.loadUrl(supportActivity,url,title)
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun doExtra() {
        runTask({
            // The report id goes into the path, and the query map is empty.
            val report = getRequest("/check/report/${reportId}", hashMapOf())
                .toParser(ResultBodyDataParser<SurveyReport>(typeOf<SurveyReport>().javaType))
                .tryAwait()
            // When the request yields no report, the user sees an error toast and the screen is
            // popped. The early return keeps updateUI from running on a null report.
            if (report == null) {
                ToastKit.show(R.string.content_error)
                pop()
                return@runTask
            }
            updateUI(report)
        }, null, onStart = {
            showProgressDialog(R.string.loading)
        },finalBlock = {
            dismissProgressDialog()
        })
    }

    /**
     * Fills every view from one report. It runs after the request, inside the runTask block.
     */
    private fun updateUI(report:SurveyReport) {

        // 时间
        val length = report.uploadTime?.length ?: 3
        // The last three characters of uploadTime are cut off, so "10:20:30" shows as "10:20".
        requireView().findViewById<TextView>(R.id.reportDate).text =
            "${R.string.report_time.forString()}: ${report.uploadTime?.removeRange(length - 3, length) ?: ""}"
        // 备注
        requireView().findViewById<TextView>(R.id.reportRemark).text =
            "${R.string.remark.forString()}: ${report.remarks}"
        // The remark text is always set, but its view is shown only when remarks is neither null
        // nor empty.
        requireView().findViewById<TextView>(R.id.reportRemark).visibility =
            if (report.remarks.isNullOrEmpty()) View.GONE else View.VISIBLE
        // 图片和pdf附件
        val attachments = report.pictures?.split(",")
        // The suffix check is case-sensitive and has no dot: "a.jpg,b.pdf" gives pdf = [b.pdf] and
        // image = [a.jpg].
        val pdf = attachments.orEmpty().filter { it.endsWith("pdf") }.toMutableList()
        val image = attachments.orEmpty().filterNot { it.endsWith("pdf") }.toMutableList()

        picAdapter.setData(image)
        pdfAdapter.setData(pdf)
        resultAdapter.setData(report.explainList.toMutableList())
        // The tip appears only when the report has no interpretation entries.
        requireView().findViewById<TextView>(R.id.interpretFlagTip).visibility = if (resultAdapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    companion object {
        class ReportPicAdapter(context: Context) : ListAdapter<String>(context) {
            override fun setViewLayout(type: Int): Int = R.layout.item_rv_feedback_attachment

            override fun fillContent(holder: Holder, position: Int, entity: String) {
                // invisible keeps the delete button's space in the layout while hiding it, since
                // these attachments are only viewed here.
                holder.containerView.findViewById<ImageView>(R.id.delAttachment).invisible()
                ImageKit.loadOssUrl(ImageKit.with(context), entity).placeHolder()
                    .into(holder.containerView.findViewById(R.id.attachmentImage))
            }
        }

        class PdfAdapter(context: Context) : ListAdapter<String>(context) {

            override fun setViewLayout(type: Int): Int = R.layout.item_rv_pdf_upload

            override fun fillContent(holder: Holder, position: Int, entity: String) {
                holder.containerView.findViewById<ImageView>(R.id.pdfIcon)
                    .setImageResource(R.mipmap.ic_valid_pdf)
                // gone removes the delete button entirely, and only the file name after the last
                // slash is shown.
                holder.containerView.findViewById<ImageView>(R.id.delete).gone()
                holder.containerView.findViewById<TextView>(R.id.pdfTitle).text =
                    entity.substringAfterLast("/")
            }
        }

        /**
         * Each row shows one interpretation entry: title, text, time, one attachment and a doctor
         * signature.
         */
        class InterpretResultAdapter(context: Context) : ListAdapter<SurveyReportItem>(context) {

            override fun setViewLayout(type: Int): Int = R.layout.item_rv_report_interpret_result

            override fun fillContent(
                holder: Holder,
                position: Int,
                entity: SurveyReportItem
            ) {
                // When reportTypeName is null, the generic report-data string is used as the
                // title.
                holder.containerView.findViewById<TextView>(R.id.interpretTitle).text = entity.reportTypeName ?: R.string.report_data.forString()
                holder.containerView.findViewById<TextView>(R.id.interpretContent).text = entity.explainContent ?: ""
                holder.containerView.findViewById<TextView>(R.id.interpretTime).text = "${R.string.interpret_time.forString()}: ${entity.createTime}"

                // Only the first comma-separated attachment is shown, and a value without a comma
                // is used whole.
                val picOrPdf = entity.pictures?.let { pic ->
                    if (pic.contains(",")) pic.split(",").first() else pic
                }

                // A null picOrPdf makes both checks false (null is neither true nor false), so the
                // PDF row and the picture are both hidden.
                holder.containerView.findViewById<LinearLayout>(R.id.pdfLayout).visibility =
                    if (picOrPdf?.endsWith("pdf") == true) View.VISIBLE else View.GONE
                holder.containerView.findViewById<ShapeableImageView>(R.id.interpretPicture).visibility =
                    if (picOrPdf?.endsWith("pdf") == false) View.VISIBLE else View.GONE
                holder.containerView.findViewById<TextView>(R.id.pdfName).text =
                    picOrPdf?.substringAfterLast("/")

                // This branch also runs when picOrPdf is null, so loadOssUrl then receives null.
                if (picOrPdf?.endsWith("pdf") != true) {
                    ImageKit.loadOssUrl(ImageKit.with(context), picOrPdf).placeHolder()
                        .into(holder.containerView.findViewById(R.id.interpretPicture))
                }

                // The PDF row, shown only for a PDF attachment, opens it.
                holder.containerView.findViewById<LinearLayout>(R.id.pdfLayout)
                    .setOnClickListener {
                        // The listener is set on every row, including hidden ones, so it checks
                        // again that the attachment is a non-empty PDF path.
                        if (null != picOrPdf && picOrPdf.isNotEmpty() && picOrPdf.endsWith("pdf")) {
                            val url = "file:///android_asset/pdf.html?$picOrPdf"
                            val title = picOrPdf.substringAfterLast("/")
                            ShowWebActivity.loadUrl(context, url, title)
                        }
                    }
                // 医生签名: cleared first, so a recycled row shows no earlier entry's signature.
                holder.containerView.findViewById<ImageFilterView>(R.id.doctorSignature).setImageDrawable(null)
                // Only the text after the last comma is Base64-decoded, and with no comma the
                // whole string is decoded.
                entity.sign?.split(",")?.lastOrNull()?.apply {
                    val signatureBytes = Base64.decode(this, Base64.DEFAULT)
                    // If the bytes are not a decodable image, the bitmap is null and the signature
                    // view stays cleared.
                    val bitmap = BitmapFactory.decodeByteArray(signatureBytes, 0, signatureBytes.size)
                    holder.containerView.findViewById<ImageFilterView>(R.id.doctorSignature)
                        .setImageBitmap(bitmap)
                }
            }

        }
    }

}
