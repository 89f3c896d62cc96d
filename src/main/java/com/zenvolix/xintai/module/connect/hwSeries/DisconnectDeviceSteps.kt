/*
 * Unbinds a watch: if its MAC maps to a non-empty device ID, it disconnects and deletes that
 * device through deviceConnectClient and logs each result via parseCallback. Unless preserveData
 * is set, it also clears the saved config and stops the service, and it posts state 201 in every
 * case.
 */
package com.zenvolix.xintai.module.connect.hwSeries

import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.mmkv.DeviceConfigMMKV
import com.zenvolix.xintai.module.connect.BaseService

/**
 * 断开A系列设备的分步逻辑
 */
internal suspend fun disconnectDeviceSteps(
    deviceInfo: PlatformSupportDevice,
    preserveData: Boolean,
    service: HwSeriesBleService
) {
    val deviceId = HwSeriesBleService.getDeviceIdByMac(deviceInfo.mac ?: "")
    if (deviceId.isNotEmpty()) {
        HwSeriesBleService.deviceConnectClient.disconnectDevice(deviceId) { code, resultContent ->
            HwSeriesBleService.parseCallback(code, resultContent, "取消连接设备")
        }
        HwSeriesBleService.deviceConnectClient.deleteDevice(deviceId) { code, resultContent ->
            HwSeriesBleService.parseCallback(code, resultContent, "删除设备")
        }
    }
    if (!preserveData) {
        DeviceConfigMMKV.clearConfig()
        service.stopSelf()
    }
    BaseService.liveConnectingDeviceState.postValue(201)
}
