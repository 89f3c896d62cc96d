/*
 * Sets the icon of the collapsing app bar's right button through the fragment's view, and does
 * nothing if the layout has no such button.
 */
package com.zenvolix.xintai.common

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.zenvolix.xintai.R

/**
 * Base of the fragments whose collapsing app bar carries an option button (the scan button).
 */
abstract class HandleScanResultCommonFragment : CommonFragment() {

    fun setAppBarOptionButton(@DrawableRes id: Int) {
        view.findViewById<ImageView>(R.id.collapseAppBarRightButton)?.setImageResource(id)
    }
}
