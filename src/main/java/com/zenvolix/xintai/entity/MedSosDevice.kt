/*
 * Holds one SOS device's record (linked device, family and SOS contacts, position, battery, voice
 * and timekeeper settings, reminder list) and turns its numeric status into a Chinese label for
 * display.
 */
package com.zenvolix.xintai.entity

data class MedSosDevice(
    var alarmCount: Int?,//告警次数
    val device: MedDevice?,
    val deviceId: String?,
    val familyName1: String?,
    val familyName2: String?,
    val familyName3: String?,
    val familyPhone1: String?,
    val familyPhone2: String?,
    val familyPhone3: String?,
    val heartbeat: Int?,
    val imei: String?,
    val lastPositioningTime: String?,//最后定位时间
    val lat: Double?,
    val lon: Double?,
    val quantityOfElectricity: Int?,//设备电量
    val sim: String?,
    val sosPhone1: String?,
    val sosPhone2: String?,
    val sosTimeReminderVoList: List<SosTimeReminderVo>?,
    val status: Int?,
    val timekeeper: Int?,
    val timekeeperEndTime: String?,
    val timekeeperStartTime: String?,
    var voice: Int?,
    var voiceCountEndTime: String?,
    var voiceCountStartTime: String?,
    var voiceCountSwitch: Int?
) {

    /**
     * One reminder schedule entry; every field defaults to null, so an empty instance can be built
     * and filled in later.
     */
    data class SosTimeReminderVo(
        var endTime: String?=null,
        var intervalHour: Int?=null,
        var repeatType: Int?=null,
        var startTime: String?=null,
        var switchStatus: Int?=null,//开关状态
        var type: Int?=null,
        var weeks: String?=null
    )

    /**
     * Codes 1 to 4 get their own labels, while null or any other value, such as 0 or 5, falls
     * through to "未激活".
     */
    fun getStatusStr(): String{
        return when(status){
            1->{ "正常"}
            2->{ "故障"}
            3->{ "警报"}
            4->{ "离线"}
            else->{ "未激活"}
        }
    }
}
