/*
 * A screen titled with the CVD detection string over the shared title-bar layout, with no other
 * content.
 */
package com.zenvolix.xintai.module.cvd

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class CVDIntroActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_title_bar

    override fun initialize() {
        setAppBarTitle(R.string.cvd_detect)
    }
}
