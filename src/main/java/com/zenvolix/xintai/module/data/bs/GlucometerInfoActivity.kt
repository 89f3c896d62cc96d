/*
 * The glucometer device screen: the shared device layout with its title set; initialize reads no
 * extras.
 */
package com.zenvolix.xintai.module.data.bs

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

/**
 * 血糖仪; extra "arg1" is the device IMEI.
 */
class GlucometerInfoActivity : CommonActivity() {
    override fun setViewLayout(): Int = R.layout.activity_device_app_bar

    override fun initialize() {
        setAppBarTitle(R.string.glucometer)
    }
}
