/*
 * Base for layout-based dialog fragments: onCreateView only inflates, and the hooks wait for
 * onViewCreated so they can look up views in that layout. Progress calls go to the host and are
 * skipped when the host is not a CommonActivity or the dialog is detached.
 */
package com.zenvolix.xintai.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment

/**
 * Base of the app's dialogs: the view comes from [setViewLayout], then [initialize], [bindEvent]
 * and [doExtra] run in that order. The progress dialog is the host activity's.
 */
abstract class CommonDialogFragment : DialogFragment() {

    abstract fun setViewLayout(): Int

    open fun initialize() {}

    open fun bindEvent() {}

    open fun doExtra() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(setViewLayout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
        bindEvent()
        doExtra()
    }

    fun showProgressDialog(@StringRes id: Int) {
        (activity as? CommonActivity)?.showProgressDialog(id)
    }

    fun dismissProgressDialog() {
        (activity as? CommonActivity)?.dismissProgressDialog()
    }
}
