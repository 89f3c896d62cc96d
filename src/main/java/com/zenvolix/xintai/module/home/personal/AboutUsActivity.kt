/*
 * Shows the about-us screen; the activity adds nothing to CommonActivity but its layout.
 */
package com.zenvolix.xintai.module.home.personal

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class AboutUsActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_about_us
}
