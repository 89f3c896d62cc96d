/*
 * Holds one device's installation location as a data class; every one of its nineteen properties
 * is nullable, so any absent value arrives as null rather than failing construction.
 */
package com.zenvolix.xintai.entity

data class DeviceAddress(
    val address: String?,
    val area: Int?,
    val areaName: String?,
    val building: String?,
    val city: Int?,
    val cityName: String?,
    val createTime: String?,
    val did: Int?,
    val floor: String?,
    val id: Long?,
    val imei: String?,
    val installationPointName: String?,
    val lat: Int?,
    val lon: Int?,
    val province: Int?,
    val provinceName: String?,
    val smallArea: String?,
    val type: Int?,
    val version: Int?
)
