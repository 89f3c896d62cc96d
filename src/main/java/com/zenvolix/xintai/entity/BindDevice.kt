package com.zenvolix.xintai.entity

/**
 * deviceType 1 or 2 picks the device screen that opens.
 */
data class BindDevice(
    val deviceType: Int,
    val imei: String?
)
