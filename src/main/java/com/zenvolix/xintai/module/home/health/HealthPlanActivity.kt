/*
 * The health plan screen, opened by showPlanByUid for one user's uid.
 */
package com.zenvolix.xintai.module.home.health

import android.content.Context
import android.content.Intent
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class HealthPlanActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_title_bar

    override fun initialize() {
        setAppBarTitle(R.string.health_plan)
    }

    companion object {
        fun showPlanByUid(context: Context, uid: String) {
            // The uid goes under "arg2", not "arg1" as in SportLibraryActivity, so readers must
            // use this key.
            context.startActivity(Intent(context, HealthPlanActivity::class.java).putExtra("arg2", uid))
        }
    }
}
