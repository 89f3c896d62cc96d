/*
 * Holds one alarm record with its device, location, time and read state, where every field is
 * read-only and may be null.
 */
package com.zenvolix.xintai.entity

data class MedAlarm(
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
)
