/*
 * Shows the switch-setting dialog layout that the F and G series dialogs share, with only its
 * close button wired. Tapping it dismisses the dialog; nothing is read or saved.
 */
package com.zenvolix.xintai.module.connect.aSeries

import android.view.View
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonDialogFragment

/**
 * A 系列手表设置. Device stand-in: the A-series watch SDK is not in this build, so there is no
 * watch setting to show.
 */
class ASeriesSwitchSettingDialogFragment : CommonDialogFragment() {
    override fun setViewLayout(): Int = R.layout.dialog_fragment_switch_setting

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.closeDialog).setOnClickListener { dismiss() }
    }
}
