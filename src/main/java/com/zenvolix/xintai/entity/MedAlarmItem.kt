/*
 * Carries the same alarm fields as MedAlarm and adds two lookups that turn numeric type codes into
 * display values.
 */
package com.zenvolix.xintai.entity

data class MedAlarmItem(
    val address: String?,
    val alarmDateTime: String?,
    val area: String?,
    val city: String?,
    val device: MedDevice?,
    val isRead: Boolean?,
    val lat: Double?,
    val lon: Double?,
    val noReadCount: Int?,
    val province: String?,
    val type: Int?
) {
    /**
     * Codes 0 and 2 through 12 get their own labels; 1, null and any other code reach the else
     * label.
     */
    fun getAlarmTypeName(): String {
        return when (type) {
            0 -> "异常挣扎报警"
            2 -> "长时间无人警报"
            3 -> "紧急求助"
            4 -> "无人计时状态"
            5 -> "无人报警"
            6 -> "有人报警"
            7 -> "跌倒报警"
            8 -> "驻留报警"
            9 -> "紧急求助sos"
            10 -> "进入围栏"
            11 -> "走出围栏"
            12 -> "心率偏低"
            else -> "心率偏高"
        }
    }

    /**
     * A null device or type, and any type other than 1 to 3, gives the else icon.
     */
    fun getDeviceTypeIcon(): String {
        return when (device?.type) {
            1 -> "https://static-bucket.example/08miniApp/images/pager.png"
            2 -> "https://static-bucket.example/08miniApp/images/badge.png"
            3 -> "https://static-bucket.example/08miniApp/images/sleepRadar.png"
            else -> "https://static-bucket.example/08miniApp/images/fallRadar.png"
        }
    }
}
