/*
 * A dialog that fetches the signed-in user's alert config from the server and passes the switch
 * states to a JiAiFSeriesAlertSettingFragment, which it adds into its own container. doExtra runs
 * the request inside runTask, and the close button only dismisses the dialog.
 */
package com.zenvolix.xintai.module.connect.jiaiFSeries

import android.view.View
import androidx.core.os.bundleOf
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonDialogFragment
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * JiAi F 系列手表设置: the alert switches of the own watch, read from the user's alert config.
 */
class JiAiFSeriesSwitchSettingDialogFragment : CommonDialogFragment() {

    /**
     * The shape of the server response; every missing switch counts as off (0) when the array is
     * built.
     */
    private class AlertConfig(
        val heartSwitch: Int?, val twSwitch: Int?, val spo2Switch: Int?, val bpSwitch: Int?, val fenceSwitch: Int?
    )

    override fun setViewLayout(): Int = R.layout.dialog_fragment_switch_setting

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.closeDialog).setOnClickListener { dismiss() }
    }

    override fun doExtra() {
        // Without a signed-in user the container stays empty.
        val user = UserConfigMMKV.user ?: return
        runTask {
            // The network is tried first, then the cache. tryAwait yields null instead of
            // throwing, so a failure with nothing cached still opens the child screen with every
            // switch off.
            val config = getRequest(
                "/user/config/query", hashMapOf("uid" to user.uid), true, false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(ResultBodyParser<AlertConfig>(typeOf<AlertConfig>().javaType)).tryAwait()
            // Switch states in the order the alert screen lists them; its fall switch is kept on the phone.
            val switches = intArrayOf(
                config?.heartSwitch ?: 0, config?.twSwitch ?: 0, config?.spo2Switch ?: 0,
                config?.bpSwitch ?: 0, config?.fenceSwitch ?: 0, 0
            )
            // The six-element array is passed as "arg1". For example, heartSwitch 1 with all other
            // fields null gives [1, 0, 0, 0, 0, 0].
            childFragmentManager.beginTransaction().add(
                R.id.settingContainer, JiAiFSeriesAlertSettingFragment().apply { arguments = bundleOf("arg1" to switches) }
            ).commit()
        }
    }
}
