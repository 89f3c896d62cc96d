/*
 * The max oxygen uptake screen with a title bar; showContent opens it with a record time and a
 * flag as extras.
 */
package com.zenvolix.xintai.module.data.sport

import android.content.Context
import android.content.Intent
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class MaxOxygenUptakeActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_title_bar

    override fun initialize() {
        setAppBarTitle(R.string.oxygen_uptake)
    }

    companion object {
        fun showContent(context: Context, recordTime: Long?, flag: Boolean) {
            context.startActivity(Intent(context, MaxOxygenUptakeActivity::class.java).apply {
                // recordTime is a Long?, so this call resolves to the Serializable overload, and a
                // null time is stored as a null value.
                putExtra("arg1", recordTime)
                putExtra("arg2", flag)
            })
        }
    }
}
