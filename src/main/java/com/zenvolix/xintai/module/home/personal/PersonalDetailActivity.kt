/*
 * A single-layout screen that relies on CommonActivity for everything except the layout it
 * inflates.
 */
package com.zenvolix.xintai.module.home.personal

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class PersonalDetailActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_personal_detail
}
