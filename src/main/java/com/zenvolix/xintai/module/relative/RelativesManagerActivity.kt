/*
 * A title-bar screen for managing relatives. Callers open it through showList.
 */
package com.zenvolix.xintai.module.relative

import android.content.Context
import android.content.Intent
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class RelativesManagerActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_title_bar

    override fun initialize() {
        setAppBarTitle(R.string.relatives_manager)
    }

    companion object {
        /**
         * Opens the screen with no extras.
         */
        fun showList(context: Context) {
            context.startActivity(Intent(context, RelativesManagerActivity::class.java))
        }
    }
}
