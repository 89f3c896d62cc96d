/*
 * Shows SupportedDeviceFragment so a device can be picked. When started through reconnectDevice,
 * it also reconnects the device passed as JSON in "arg1".
 */
package com.zenvolix.xintai.module.connect

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.module.DeviceLogic

/**
 * 添加新设备: the supported devices to pick from; given a device ("arg1") it reconnects to it.
 */
class AddNewDeviceActivity : CommonActivity() {

    companion object {
        fun bindNewDeviceManually(context: Context) {
            context.startActivity(Intent(context, AddNewDeviceActivity::class.java))
        }

        fun reconnectDevice(context: Context, device: PlatformSupportDevice) {
            // The device is carried as a Gson string and parsed back in doExtra, so only the
            // fields Gson writes and reads survive the trip.
            context.startActivity(Intent(context, AddNewDeviceActivity::class.java).putExtra("arg1", Gson().toJson(device)))
        }
    }

    override fun setViewLayout(): Int = R.layout.activity_fragment_container

    override fun initialize() {
        loadRootFragment(R.id.fragmentContainer, SupportedDeviceFragment())
    }

    override fun doExtra() {
        intent.getStringExtra("arg1")?.let {
            // Runs with isReconnect true. A launch from bindNewDeviceManually has no extra and
            // connects nothing.
            DeviceLogic.connect(this, Gson().fromJson(it, PlatformSupportDevice::class.java), true)
        }
    }
}
