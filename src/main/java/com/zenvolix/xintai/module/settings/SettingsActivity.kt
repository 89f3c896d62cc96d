/*
 * Shows the shared title-bar layout with the settings title. Callers open it through
 * openDefaultSettings.
 */
package com.zenvolix.xintai.module.settings

import android.content.Context
import android.content.Intent
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class SettingsActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_title_bar

    override fun initialize() {
        setAppBarTitle(R.string.setting)
    }

    companion object {
        /**
         * Opens the screen with no extras.
         */
        fun openDefaultSettings(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
