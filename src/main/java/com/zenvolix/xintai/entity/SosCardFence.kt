/*
 * Describes a circular fence by its center latitude, longitude and radius.
 */
package com.zenvolix.xintai.entity

data class SosCardFence(
    val createTime: String?,
    val fenceName: String?,
    val id: Long,
    val imei: String?,
    val lat: Double,
    val lon: Double,
    val radius: Int
)
