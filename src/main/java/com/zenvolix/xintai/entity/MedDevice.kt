/*
 * One device's alias, IMEI, bind flag and picture path, with every field nullable.
 */
package com.zenvolix.xintai.entity

data class MedDevice(
    val createTime: String?,
    val deviceAlias: String?,
    val deviceId: String?,
    val deviceName: String?,
    val id: Long?,
    val imei: String?,
    val isBind: Boolean?,
    val picturePath: String?,
    val type: Int?,
    val uid: String?,
    val version: Int?
)
