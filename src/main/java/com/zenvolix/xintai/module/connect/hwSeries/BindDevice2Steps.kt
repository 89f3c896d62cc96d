/*
 * Finishes a bind once the watch reports its connection. On success it syncs the device to the
 * cloud, saves it locally, pushes personal info, queries battery and turns on three watch
 * switches, moving liveConnectingDeviceState through 33, 38 and 139. On failure it posts 137,
 * shows any error and disconnects.
 */
package com.zenvolix.xintai.module.connect.hwSeries

import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.mmkv.DeviceConfigMMKV
import com.zenvolix.xintai.module.connect.BaseService
import com.zenvolix.xintai.network.getErrorMsg
import com.zenvolix.xintai.tools.showErrorToast
import com.jstudio.jkit.LogKit
import kotlinx.coroutines.delay

/**
 * 绑定A系列设备的分步逻辑
 */
internal suspend fun bindDevice2Steps(
    connectDevice: Boolean,
    service: HwSeriesBleService,
    deviceInfo: PlatformSupportDevice,
    isReconnect: Boolean
) {
    val TAG = HwSeriesBleService.TAG
    // A failed connection only posts 134 and does no cloud sync or disconnect here.
    if (!connectDevice) {
        BaseService.liveConnectingDeviceState.postValue(134)
        return
    }
    BaseService.liveConnectingDeviceState.postValue(33)
    delay(200)

    LogKit.i(TAG, "同步手表信息到service")
    val syncDeviceRawResult = service.syncDeviceToCloud(deviceInfo)

    if (syncDeviceRawResult.first) {
        LogKit.i(TAG, "保存手表信息到本地")
        // Clearing first means no saved values from a previous device survive next to the new one.
        DeviceConfigMMKV.clearConfig()
        DeviceConfigMMKV.setDeviceInfo(deviceInfo)

        delay(200)
        service.syncPersonalInfoToDevice()
        BaseService.liveConnectingDeviceState.postValue(38)
        delay(200)
        // 查询电量
        HwSeriesBleService.query(HwSeriesBleService.hwQ_batteryLevel)
        BaseService.liveConnectingDeviceState.postValue(139)
        // 开启血氧
        HwSeriesBleService.set(HwSeriesBleService.hwSet_bloodOxygenSwitch, 1)
        delay(50)
        // 久坐提醒
        HwSeriesBleService.set(HwSeriesBleService.hwSet_sedentaryReminderSwitch, 1)
        delay(50)
        // 开启智能睡眠
        HwSeriesBleService.set(HwSeriesBleService.hwSet_TRUSleepSwitch, 1)
    } else {
        LogKit.i(TAG, "信息同步失败")
        BaseService.liveConnectingDeviceState.postValue(137)
        delay(500)
        // The toast shows only when the sync result carries an error, while a null second still
        // disconnects.
        syncDeviceRawResult.second?.let {
            showErrorToast(getErrorMsg(it))
        }
        service.disconnectDevice(isReconnect)
        return
    }
}
