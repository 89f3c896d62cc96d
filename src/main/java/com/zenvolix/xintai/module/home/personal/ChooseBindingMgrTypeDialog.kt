/*
 * A dialog with three tap targets: a close icon, a scan row and a default-manager row. Each choice
 * row runs its callback, if one is set, and then dismisses. Each callback runs at most once per
 * tap, and the close icon dismisses without running either one. The caller assigns both blocks
 * before showing the dialog.
 */
package com.zenvolix.xintai.module.home.personal

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonDialogFragment

/**
 * Two ways to bind a health steward: scan a doctor's QR code, or take the default manager.
 */
class ChooseBindingMgrTypeDialog : CommonDialogFragment() {

    var scanBlock: (() -> Unit)? = null
    var defMgrBlock: (() -> Unit)? = null

    override fun setViewLayout(): Int = R.layout.dialog_fragment_choose_binding_mgr_type

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.closeDialog).setOnClickListener {
            dismiss()
        }
        // The callback runs before dismiss. When the block is null, the tap still closes the
        // dialog.
        requireView().findViewById<ConstraintLayout>(R.id.scanGroup).setOnClickListener {
            scanBlock?.invoke()
            dismiss()
        }
        requireView().findViewById<ConstraintLayout>(R.id.defMgrGroup).setOnClickListener {
            defMgrBlock?.invoke()
            dismiss()
        }
    }
}
