/*
 * Shows the shared title-bar layout with the privacy permission title and adds nothing else.
 */
package com.zenvolix.xintai.module.privacy

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class PrivacyPermissionActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_title_bar

    override fun initialize() {
        setAppBarTitle(R.string.privacy_permission)
    }
}
