/*
 * Shows a device-settings screen that holds nothing but an app bar with the device-settings title.
 * Other screens open it through goSetting, which passes no extras.
 */
package com.zenvolix.xintai.module.connect.hwSeries

import android.content.Context
import android.content.Intent
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

/**
 * 华为手表设置. Device stand-in: the Huawei wearable SDK is not in this build, so there is no watch
 * setting to show.
 */
class HwSeriesDeviceSettingsActivity : CommonActivity() {

    companion object {
        fun goSetting(context: Context) {
            context.startActivity(Intent(context, HwSeriesDeviceSettingsActivity::class.java))
        }
    }

    /**
     * The shared device layout with an app bar; initialize only sets its title.
     */
    override fun setViewLayout(): Int = R.layout.activity_device_app_bar

    override fun initialize() {
        setAppBarTitle(R.string.device_settings)
    }
}
