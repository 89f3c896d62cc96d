/*
 * Every field is nullable, so a sleep report can be built with any value missing; data class
 * equality and copy compare all seventeen fields.
 */
package com.zenvolix.xintai.entity

data class SleepRadarReport(
    val createTime: String?,
    val deepSleepDuration: Int?,
    val id: Int?,
    val imei: String?,
    val lengthWakefulness: Int?,
    val lightSleepDuration: Int?,
    val meanSleepRespiration: Int?,
    val numberTurns: Int?,
    val numberdEparturesBed: Int?,
    val sendTime: Int?,
    val sleepMeanHeartbeat: Int?,
    val sleepQuality: Int?,
    val sleepScore: Int?,
    val totalSleepDuration: Int?,
    val type: Int?,
    val uid: String?,
    val version: Int?
)
