/*
 * Besides choosing the root page, the activity relays two activity-level events to whichever page
 * registered for them. Touch events go to checkFocusInEditText and picked images go to
 * onAtyImagePick. Only the latest listener of each kind is held, and a later registration replaces
 * an earlier one.
 */
package com.zenvolix.xintai.module.report

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import androidx.core.os.bundleOf
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

/**
 * Hosts the checkup reports: with extra "arg1" (a report id) the report and its interpretation,
 * with "arg2" (a uid) that person's reports, else the upload page (which sends for the selected
 * family member).
 */
class HealthReportActivity : CommonActivity() {

    /** Whose reports are listed (extra "arg2"). */
    val uid: String? by lazy { intent.getStringExtra("arg2") }

    /**
     * Null until a page registers through setCheckFocusInEditText.
     */
    private var checkFocusInEditText: ((MotionEvent?) -> Unit)? = null
    /**
     * Null until a page registers through setOnAtyImagePick.
     */
    private var onAtyImagePick: ((Uri?) -> Unit)? = null

    /** Sees every touch first, so a page can drop the focus of its text field. */
    fun setCheckFocusInEditText(listener: ((MotionEvent?) -> Unit)?) {
        checkFocusInEditText = listener
    }

    /** Gets the image picked through pickImage(). */
    fun setOnAtyImagePick(listener: ((Uri?) -> Unit)?) {
        onAtyImagePick = listener
    }

    override fun setViewLayout(): Int = R.layout.activity_fragment_container

    override fun initialize() {
        val reportId = intent.getStringExtra("arg1")
        // The report id is checked first, so with both extras the detail wins. For example, arg1
        // "r1" with arg2 "u1" opens report r1, not the list.
        loadRootFragment(
            R.id.fragmentContainer,
            if (reportId != null) ReportInterpretResultFragment().apply { arguments = bundleOf("arg1" to reportId) }
            else if (uid != null) ReportListFragment()
            else UploadReportFragment()
        )
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The listener only observes. The event is always passed on to the normal dispatch, whose
        // result is returned.
        checkFocusInEditText?.invoke(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onImagePick(uri: Uri?) {
        // The picked Uri, or null, goes only to the registered listener; with no listener the
        // result is dropped.
        onAtyImagePick?.invoke(uri)
    }

    companion object {
        /**
         * Opens the report list for uid.
         */
        fun loadReport(context: Context, uid: String) {
            context.startActivity(Intent(context, HealthReportActivity::class.java).putExtra("arg2", uid))
        }

        /**
         * Opens one report with its interpretation, passing duid as the report id.
         */
        fun loadReportDetail(context: Context, duid: String) {
            context.startActivity(Intent(context, HealthReportActivity::class.java).putExtra("arg1", duid))
        }
    }
}
