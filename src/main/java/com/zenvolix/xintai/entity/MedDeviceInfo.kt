/*
 * Holds one device record with every field nullable, so readers must handle absent values; the
 * data class gives value equality and copy.
 */
package com.zenvolix.xintai.entity

data class MedDeviceInfo(
    val createTime: String?,
    val deviceAlias: String?,
    val deviceIntroduce: String?,
    val deviceName: String?,
    val iconPath: String?,
    val id: Int?,
    val picturePath: String?,
    val price: Int?,
    val releaseStatus: Int?,
    val remarks: String?,
    val sort: Int?,
    val type: Int?,
    val updateTime: String?,
    val version: Int?,
)
