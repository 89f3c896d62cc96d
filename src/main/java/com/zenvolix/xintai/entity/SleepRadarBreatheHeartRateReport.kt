/*
 * One sample in SleepRadar's breathe/heart-rate list, pairing heart rate with respiration and its
 * status code.
 */
package com.zenvolix.xintai.entity

data class SleepRadarBreatheHeartRateReport(
    val createTime: String?,
    val heartRate: Int?,
    val id: Int?,
    val imei: String?,
    val respiration: Int?,
    val respirationStatus: Int?,
    val sendTime: Long?,
    val uid: String?,
    val version: Int?
)
