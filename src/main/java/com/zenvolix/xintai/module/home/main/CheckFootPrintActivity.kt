/*
 * Hosts a fragment container layout and, on initialize, lets DeviceLogic pick and load the root
 * fragment for this activity according to device type.
 */
package com.zenvolix.xintai.module.home.main

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.module.DeviceLogic

class CheckFootPrintActivity : CommonActivity() {
    override fun setViewLayout(): Int = R.layout.activity_fragment_container

    override fun initialize() {
        DeviceLogic.loadRootFragmentWithDeviceType(this)
    }
}
