/*
 * The CVD detection report screen: a title bar only, opened through showResult.
 */
package com.zenvolix.xintai.module.cvd

import android.content.Context
import android.content.Intent
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class CVDResultActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_title_bar

    override fun initialize() {
        setAppBarTitle(R.string.cvd_detect_report)
    }

    companion object {
        /**
         * Passes no result data; the screen shows only its title.
         */
        fun showResult(context: Context) {
            context.startActivity(Intent(context, CVDResultActivity::class.java))
        }
    }
}
