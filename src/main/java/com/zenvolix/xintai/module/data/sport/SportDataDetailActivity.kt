/*
 * The sport statistic screen. showContent packs the statistic type, whether the day has data, and
 * the day's time into "arg1" to "arg3".
 */
package com.zenvolix.xintai.module.data.sport

import android.content.Context
import android.content.Intent
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class SportDataDetailActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_title_bar

    override fun initialize() {
        setAppBarTitle(R.string.sport_statistic)
    }

    companion object {
        /** type: 1 steps, 2 distance, 3 duration; time: the day shown. */
        fun showContent(context: Context, type: Int, hasData: Boolean, time: Long) {
            context.startActivity(Intent(context, SportDataDetailActivity::class.java).apply {
                putExtra("arg1", type)
                putExtra("arg2", hasData)
                // A non-null Long, so it is stored through the primitive long overload.
                putExtra("arg3", time)
            })
        }
    }
}
