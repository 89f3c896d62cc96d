/*
 * A title-bar screen headed as the sport detail. Other screens open it through viewDetail rather
 * than building the intent themselves.
 */
package com.zenvolix.xintai.module.home.sport

import android.content.Context
import android.content.Intent
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class SportDetailActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_title_bar

    override fun initialize() {
        setAppBarTitle(R.string.sport_detail)
    }

    companion object {
        /**
         * Starts the screen with duid stored under the "arg1" extra.
         */
        fun viewDetail(context: Context, duid: String) {
            context.startActivity(Intent(context, SportDetailActivity::class.java).putExtra("arg1", duid))
        }
    }
}
