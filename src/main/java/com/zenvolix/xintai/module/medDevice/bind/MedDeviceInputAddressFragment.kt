/*
 * Only supplies the address layout; all behavior comes from CommonFragment.
 */
package com.zenvolix.xintai.module.medDevice.bind

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment

class MedDeviceInputAddressFragment : CommonFragment() {

    override fun setViewLayout() = R.layout.fragment_med_device_address

}
