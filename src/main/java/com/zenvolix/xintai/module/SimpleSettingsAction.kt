/*
 * Opens the settings screen for whichever product type DeviceConfigMMKV has saved, as a
 * no-argument function value bound to a MyDeviceActivity. Five branches create a switch-setting
 * dialog fragment by reflection, give it a frameless DialogFragmentTheme style and show it on the
 * activity's support fragment manager; the HwSeries branch instead starts
 * HwSeriesDeviceSettingsActivity. Nothing is cached, so each invoke reads the saved type again and
 * builds a fresh screen. A saved type that matches none of the branches opens nothing.
 */
package com.zenvolix.xintai.module

import androidx.fragment.app.DialogFragment
import com.zenvolix.xintai.R
import com.zenvolix.xintai.entity.ProductType
import com.zenvolix.xintai.mmkv.DeviceConfigMMKV
import com.zenvolix.xintai.module.connect.MyDeviceActivity
import com.zenvolix.xintai.module.connect.aSeries.ASeriesSwitchSettingDialogFragment
import com.zenvolix.xintai.module.connect.fSeries.FSeriesSwitchSettingDialogFragment
import com.zenvolix.xintai.module.connect.gSeries.GSeriesSwitchSettingDialogFragment
import com.zenvolix.xintai.module.connect.hwSeries.HwSeriesDeviceSettingsActivity
import com.zenvolix.xintai.module.connect.jiaiFSeries.JiAiFSeriesSwitchSettingDialogFragment
import com.zenvolix.xintai.module.connect.wSeries.simpleset.WSeriesSwitchSettingDialogFragment

/**
 * Implementing () -> Unit lets an instance be stored or passed as a plain callback; activity
 * supplies the fragment manager for dialogs and the starting context for HwSeries.
 */
internal class SimpleSettingsAction(val activity: MyDeviceActivity) : () -> Unit {

    override fun invoke() {
        when (DeviceConfigMMKV.savedProductType) {
            is ProductType.FSeries -> {
                // Class.newInstance needs a public no-argument constructor on the fragment;
                // setStyle runs before show because a DialogFragment applies its style when it
                // builds the dialog.
                FSeriesSwitchSettingDialogFragment::class.java.newInstance().apply {
                    setStyle(
                        DialogFragment.STYLE_NO_FRAME,
                        R.style.DialogFragmentTheme
                    )
                }.show(
                    activity.supportFragmentManager, null
                )
            }

            is ProductType.JiAiFSeries -> {
                JiAiFSeriesSwitchSettingDialogFragment::class.java.newInstance().apply {
                    setStyle(
                        DialogFragment.STYLE_NO_FRAME,
                        R.style.DialogFragmentTheme
                    )
                }.show(
                    activity.supportFragmentManager, null
                )
            }

            is ProductType.ASeries -> {
                ASeriesSwitchSettingDialogFragment::class.java.newInstance().apply {
                    setStyle(
                        DialogFragment.STYLE_NO_FRAME,
                        R.style.DialogFragmentTheme
                    )
                }.show(
                    activity.supportFragmentManager, null
                )
            }

            is ProductType.GSeries -> {
                GSeriesSwitchSettingDialogFragment::class.java.newInstance().apply {
                    setStyle(
                        DialogFragment.STYLE_NO_FRAME,
                        R.style.DialogFragmentTheme
                    )
                }.show(
                    activity.supportFragmentManager, null
                )
            }

            is ProductType.HwSeries -> {
                // HwSeries settings open as a separate activity rather than a dialog, so no
                // fragment manager is involved here.
                HwSeriesDeviceSettingsActivity.goSetting(
                    activity
                )
            }

            is ProductType.WSeries -> {
                WSeriesSwitchSettingDialogFragment::class.java.newInstance().apply {
                    setStyle(
                        DialogFragment.STYLE_NO_FRAME,
                        R.style.DialogFragmentTheme
                    )
                }.show(
                    activity.supportFragmentManager, null
                )
            }
        }
    }
}
