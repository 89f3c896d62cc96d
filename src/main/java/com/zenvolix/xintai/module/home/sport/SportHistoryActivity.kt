/*
 * Shows the shared title-bar layout headed with the sport record title; no other behaviour is
 * added.
 */
package com.zenvolix.xintai.module.home.sport

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class SportHistoryActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_title_bar

    override fun initialize() {
        setAppBarTitle(R.string.sport_record)
    }
}
