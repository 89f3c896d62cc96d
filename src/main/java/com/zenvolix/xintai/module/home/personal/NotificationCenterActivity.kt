/*
 * A single-layout screen; the activity supplies its layout and keeps no state or events of its
 * own.
 */
package com.zenvolix.xintai.module.home.personal

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class NotificationCenterActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_notification_center
}
