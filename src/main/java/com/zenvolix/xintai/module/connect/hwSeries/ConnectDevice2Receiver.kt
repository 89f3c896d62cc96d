/*
 * Listens for broadcasts with the given action and turns the string connectionStatus extra into a
 * call on service.bindDevice2. Status "2" copies the broadcast deviceId into deviceInfo and binds
 * with connectDevice true, "0", "3" and "4" call it with false, and "1" or any other value is
 * ignored. Each instance holds one deviceInfo and isReconnect and passes them on unchanged.
 */
package com.zenvolix.xintai.module.connect.hwSeries

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.module.connect.BaseService
import com.jstudio.jkit.LogKit

/**
 * 用于接收连接设备的广播，根据广播内容执行相应的连接步骤
 */
internal class ConnectDevice2Receiver(
    private val action: String,
    private val service: HwSeriesBleService,
    private val deviceInfo: PlatformSupportDevice,
    private val isReconnect: Boolean
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val TAG = HwSeriesBleService.TAG
        if (intent == null || intent.action != action) return
        val deviceId = intent.getStringExtra("deviceId")
        val deviceName = intent.getStringExtra("deviceName")
        val deviceMac = intent.getStringExtra("mac")
        val connectionStatus = intent.getStringExtra("connectionStatus")
        LogKit.i(TAG, "广播监听连接 connectionStatus:$connectionStatus deviceId:$deviceId deviceName:$deviceName deviceMac:$deviceMac")
        when (connectionStatus) {
            "2" -> { // 连接设备成功
                val conn = BaseService.liveConnectingDeviceState.value
                // State 33 is what bindDevice2Steps posts when a sync begins, so a success
                // broadcast that arrives while it holds is dropped rather than starting another
                // sync.
                if (conn == 33) {
                    LogKit.i(TAG, "连接成功，多次回调，不处理")
                    return
                }
                LogKit.i(TAG, "连接成功")
                deviceInfo.deviceId = deviceId
                service.bindDevice2(true, deviceInfo, isReconnect)
            }
            "1" -> { // 不处理
            }
            "0" -> {
                service.bindDevice2(false, deviceInfo, isReconnect)
            }
            "3" -> {
                // Status "3" first posts 201, the same value disconnectDeviceSteps posts at its
                // end.
                BaseService.liveConnectingDeviceState.postValue(201)
                service.bindDevice2(false, deviceInfo, isReconnect)
            }
            "4" -> {
                service.bindDevice2(false, deviceInfo, isReconnect)
            }
        }
    }
}
