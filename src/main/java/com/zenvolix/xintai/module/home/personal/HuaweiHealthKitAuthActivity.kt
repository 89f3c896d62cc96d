/*
 * A single-layout screen that only tells CommonActivity which layout to inflate.
 */
package com.zenvolix.xintai.module.home.personal

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class HuaweiHealthKitAuthActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_huawei_health_kit_auth
}
