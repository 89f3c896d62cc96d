/*
 * Shows the explanation screen for a sleep statistic. showExplain is the entry point and puts the
 * SleepStatisticVo into the intent as "arg1".
 */
package com.zenvolix.xintai.module.data.sleep

import android.content.Context
import android.content.Intent
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.SleepStatisticVo

/** Explains one sleep statistic (the row tapped on the sleep day screen), given as "arg1". */
class SleepSubModuleExplainActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_sleep_sub_module_explain

    override fun initialize() {
        setAppBarTitle(R.string.sleep)
    }

    companion object {
        fun showExplain(context: Context, vo: SleepStatisticVo) {
            // This putExtra only compiles if SleepStatisticVo is Serializable or Parcelable, so it
            // must stay one of them.
            context.startActivity(Intent(context, SleepSubModuleExplainActivity::class.java).putExtra("arg1", vo))
        }
    }
}
