/*
 * Hosts device binding in one container, starting at MedDeviceListFragment and keeping imei and
 * selectDevice for its fragments.
 */
package com.zenvolix.xintai.module.medDevice.bind

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.MedDeviceInfo

class MedDeviceBindActivity : CommonActivity() {

    /**
     * Read on first access; 0 when arg1 is absent.
     */
    val type by lazy {
        intent.getIntExtra("arg1", 0)
    }

    var imei: String? = null
    var selectDevice: MedDeviceInfo? = null

    override fun setViewLayout() = R.layout.activity_fragment_container

    override fun initialize() {
        imei = intent.getStringExtra("arg2")
        loadRootFragment(R.id.fragmentContainer, MedDeviceListFragment())
    }
}
