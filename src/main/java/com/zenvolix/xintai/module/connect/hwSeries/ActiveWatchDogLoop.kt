/*
 * Runs forever in the caller's coroutine: after a first three-minute wait, each pass checks
 * Bluetooth, the bound A-series model, connecting state 139 and the service's bindingDeviceJob,
 * and calls connectSavedDevice only when every check passes. A failed check sleeps three minutes
 * and starts the next pass, and with no break the loop ends only when its coroutine is cancelled.
 */
package com.zenvolix.xintai.module.connect.hwSeries

import com.zenvolix.xintai.mmkv.DeviceConfigMMKV
import com.zenvolix.xintai.module.connect.BaseService
import com.zenvolix.xintai.tools.isRunning
import com.jstudio.jkit.LogKit
import kotlinx.coroutines.delay

/**
 * 主动看门狗循环：定时检查蓝牙、本地数据，满足条件则重连
 */
internal suspend fun activeWatchDogLoop(service: HwSeriesBleService) {
    val TAG = HwSeriesBleService.TAG
    // 延迟3分钟首次检查
    delay(3 * 60 * 1000)
    while (true) {
        LogKit.w(TAG, "1、3分钟后经过看门狗的门前，看看它有有没有偷懒")
        LogKit.w(TAG, "2、看看蓝牙打开没，要是没有也管不了")
        // Only a posted false skips the pass, so a null value goes on to the other checks.
        if (BaseService.liveBluetoothToggleState.value == false) {
            delay(3 * 60 * 1000)
            continue
        }
        LogKit.w(TAG, "3、绑定过设备没有？如果没有就不管了")
        if (!DeviceConfigMMKV.isASeriesModelBound()) {
            delay(3 * 60 * 1000)
            continue
        }
        LogKit.w(TAG, "4、绑定过了，看看是不是已经连接好了，如果是连接了也不管了")
        val connectingState = BaseService.liveConnectingDeviceState.value
        if (connectingState != null && connectingState == 139) {
            delay(3 * 60 * 1000)
            continue
        }
        LogKit.d(TAG, "5、是不是正在连呢？正在连的话就不好插手了")
        if (isRunning(service.bindingDeviceJob)) {
            delay(3 * 60 * 1000)
            continue
        }
        LogKit.d(TAG, "6、没有在连，那就最后看看信息全不全")
        if (!DeviceConfigMMKV.isASeriesModelBound()) {
            delay(3 * 60 * 1000)
            continue
        }
        LogKit.d(TAG, "7、信息是全的，重连吧")
        service.connectSavedDevice()
        delay(3 * 60 * 1000)
    }
}
