/*
 * Holds one sleep radar device record with nullable fields and derives display values from it: a
 * status label, a detection mode label, address rows and switch toggles. Each derived property is
 * a getter, so every read rebuilds its value from the current fields.
 */
package com.zenvolix.xintai.entity

/**
 * 睡眠雷达设备
 */
data class SleepRadarDevice(
    //异常挣扎（0：未开状态，1：开）
    val abnormalStruggleSwitch: Int?,
    //设备地址ID
    val addressId: Int?,
    //在床状态（0：在床，1：不在床
    val bed: Int?,
    //体动 0-100
    val bodyMotion: Int?,
    //呼吸开关（0：未开状态，1：开）
    val breathingSwitch: Int?,
    //创建时间
    val createTime: String?,
    var detectionMode: Int?,
    //设备详情
    val device: MedDevice?,
    //设备地址
    val deviceAddress: DeviceAddress?,
    val deviceId: String?,
    //是否有人（0：无人  1：有人）
    val exist: Int?,
    //存在开关（0：未开状态，1：开）
    val existSwitch: Int?,
    //心率开关（0：关，1：开）
    val heartRateSwitch: Int?,
    //imei
    val imei: String?,
    //上次睡眠 单位分钟
    val lastTotalSleepDuration: Int?,
    //离床时长开关（0：未开状态，1：开）
    val longTimeNoTimerSwitch: Int?,
    //入睡检测间隔与体动
    val movement: Int?,
    //备注
    val remark: String?,
    //睡眠开关（0：未开状态，1：开）
    val sleepSwitch: Int?,
    //设备状态（0 未激活  1 正常  2 未激活故障  3 告警）
    val status: Int?,
    //离床时长
    var unmanneDuration: Int?,
    val updateTime: String?,
    //对象文件标准资源定位
    val urls: String?
){

    /**
     * Null, or any code outside 0 to 3, falls to the offline label, so a device with no reported
     * status shows as offline.
     */
    val statusStr: String
        get() {
            return when (status) {
                0 -> "未激活"//未激活
                1 -> "正常"//正常
                2 -> "未激活故障"//未激活故障
                3 -> "警报"//警报
                else -> "离线"//离线
            }
        }
    /**
     * The first row joins province, city and area with orEmpty, so null parts drop out; for
     * example, only cityName set gives just the city name. The true flag is passed only to the
     * region, detailed address and installation point rows.
     */
    val sleepRadarAddressList: List<FallRadarAddress>
        get() {
            return mutableListOf(
                FallRadarAddress("请选择省市区", "${deviceAddress?.provinceName.orEmpty()}${deviceAddress?.cityName.orEmpty()}${deviceAddress?.areaName.orEmpty()}", true),
                FallRadarAddress("详细地址", deviceAddress?.address, true),
                FallRadarAddress("小区", deviceAddress?.smallArea),
                FallRadarAddress("建筑物", deviceAddress?.building),
                FallRadarAddress("楼层", deviceAddress?.floor),
                FallRadarAddress("安装地点名称", deviceAddress?.installationPointName, true),
                FallRadarAddress("备注", remark)
            )
        }

    /**
     * A null or unknown mode yields an empty string, not a label.
     */
    val exploreModeStr: String
        get() {
            return when (detectionMode) {
                0 -> "实时探测模式"
                1 -> "睡眠探测模式"
                else -> ""
            }
        }

    /**
     * A switch counts as enabled only when its field equals 1; null, 0 or any other value gives
     * false. The list is new on each read, and isEnable holds a copied Boolean, so toggling an
     * item leaves the device fields unchanged.
     */
    val switchList:MutableList<SleepRadarCmd>
        get() {
            return mutableListOf(
                SleepRadarCmd("心率开关",this.heartRateSwitch==1),
                SleepRadarCmd("呼吸开关",this.breathingSwitch==1),
                SleepRadarCmd("睡眠开关",this.sleepSwitch==1),
                SleepRadarCmd("异常挣扎开关",this.abnormalStruggleSwitch==1),
                SleepRadarCmd("存在开关",this.existSwitch==1)
            )
        }
}
