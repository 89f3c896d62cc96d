/*
 * Function object that handles a tap on a bound device in HomeXtFragment. It routes by deviceType
 * to a detail screen and passes the device IMEI as the "arg1" extra, or falls back to the
 * fragment's generic device-icon handler.
 */
package com.zenvolix.xintai.module.home.main

import android.content.Intent
import com.zenvolix.xintai.entity.BindDevice
import com.zenvolix.xintai.module.data.bp.bioDevice.Bio4GDeviceActivity
import com.zenvolix.xintai.module.data.bs.GlucometerInfoActivity
import com.zenvolix.xintai.module.home.onClickDeviceIcon

internal class DeviceClickAction(
    private val fragment: HomeXtFragment
) : (BindDevice) -> Unit {
    override fun invoke(device: BindDevice) {
        when (device.deviceType) {
            1 -> {
                fragment.startActivity(Intent(fragment.supportActivity, GlucometerInfoActivity::class.java).apply {
                    putExtra("arg1", device.imei)
                })
            }

            2 -> {
                fragment.startActivity(Intent(fragment.supportActivity, Bio4GDeviceActivity::class.java).apply {
                    putExtra("arg1", device.imei)
                })
            }

            else -> {
                fragment.onClickDeviceIcon()
            }
        }
    }
}
