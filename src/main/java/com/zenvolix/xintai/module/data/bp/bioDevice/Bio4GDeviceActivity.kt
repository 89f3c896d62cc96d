/*
 * The 4G blood-pressure monitor screen: the shared device layout with its title set; initialize
 * reads no extras.
 */
package com.zenvolix.xintai.module.data.bp.bioDevice

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

/**
 * 4G 血压仪; extra "arg1" is the device IMEI.
 */
class Bio4GDeviceActivity : CommonActivity() {
    override fun setViewLayout(): Int = R.layout.activity_device_app_bar

    override fun initialize() {
        setAppBarTitle(R.string.bio_4g_bp_monitor)
    }
}
