package com.zenvolix.xintai.entity

/**
 * 睡眠雷达信息
 *
 * @property abnormalStruggleSwitch 异常挣扎
 * @property addressId 地址Id
 * @property bodyMotion 体动
 * @property createTime 创建时间
 * @property detectionMode 检测模式
 * @property device 设备
 * @property deviceAddress 设备地址
 * @property deviceId 设备ID
 * @property exist 是否存在
 * @property imei 雷达设备IMEI
 * @property movement 活动
 * @property remark 备注
 * @property status 状态
 * @property unmanneDuration 无人时长
 */
data class SleepRadarInfo(
    val abnormalStruggleSwitch: Int?,
    val addressId: Int?,
    val bed: Int?,
    val bodyMotion: Int?,
    val breathingSwitch: Int?,
    val createTime: String?,
    val detectionMode: Int?,
    val device: MedDevice?,
    val deviceAddress: DeviceAddress?,
    val deviceId: String?,
    val exist: Int?,
    val existSwitch: Int?,
    val heartRateSwitch: Int?,
    val imei: String?,
    val lastTotalSleepDuration: Int?,
    val longTimeNoTimerSwitch: Int?,
    val movement: Int?,
    val remark: String?,
    val sleepSwitch: Int?,
    val status: Int?,
    val unmanneDuration: Int?,
    val updateTime: Long,
    val urls: String?
) {
    /**
     * Location record attached to a radar's deviceAddress; every field is nullable, so each may be
     * absent. lat and lon are Float: near longitude 120 one step is 2^-17 degrees, about 7.6e-6,
     * so stored coordinates keep roughly metre-level precision, not finer.
     */
    data class DeviceAddress(
        val address: String?,
        val area: Int?,
        val areaName: String?,
        val building: String?,
        val city: Long?,
        val cityName: String?,
        val createTime: String?,
        val did: Long?,
        val floor: String?,
        val id: Long?,
        val imei: String?,
        val installationPointName: String?,
        val lat: Float?,
        val lon: Float?,
        val province: Int?,
        val provinceName: String?,
        val smallArea: String?,
        val type: Int?,
        val version: Int?
    )
}
