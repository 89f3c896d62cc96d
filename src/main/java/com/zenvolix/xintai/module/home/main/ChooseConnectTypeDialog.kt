/*
 * Dialog offering three device-binding choices. The host sets the optional callback properties
 * before showing it, and each tap runs the matching callback, if set, then dismisses. The close
 * icon dismisses without calling anything.
 */
package com.zenvolix.xintai.module.home.main

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonDialogFragment

class ChooseConnectTypeDialog : CommonDialogFragment() {

    var onBindHuaweiBlock: (() -> Unit)? = null
    var onBindMedDeviceBlock: (() -> Unit)? = null
    var onBindWatchBlock: (() -> Unit)? = null

    override fun setViewLayout(): Int = R.layout.dialog_fragment_connect_type

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Views are mapped by id, not by callback name: bindForMyselfGroup runs onBindWatchBlock and
     * bindForFamilyGroup runs onBindMedDeviceBlock. A null callback still dismisses.
     */
    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.closeDialog).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ConstraintLayout>(R.id.huaweiDeviceGroup).setOnClickListener {
            onBindHuaweiBlock?.invoke()
            dismiss()
        }
        requireView().findViewById<ConstraintLayout>(R.id.bindForMyselfGroup).setOnClickListener {
            onBindWatchBlock?.invoke()
            dismiss()
        }
        requireView().findViewById<ConstraintLayout>(R.id.bindForFamilyGroup).setOnClickListener {
            onBindMedDeviceBlock?.invoke()
            dismiss()
        }
    }
}
