/*
 * Shows the shared title-bar layout headed with the health document title, which is set in
 * initialize. Nothing else is added to CommonActivity.
 */
package com.zenvolix.xintai.module.home.personal.healthDoc

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class HealthDocumentActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_title_bar

    override fun initialize() {
        setAppBarTitle(R.string.health_document)
    }
}
