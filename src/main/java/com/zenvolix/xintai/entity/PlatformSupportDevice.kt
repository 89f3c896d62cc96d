package com.zenvolix.xintai.entity

/**
 * A device model the platform supports, or a bound device; deviceDuid and deviceId are filled in
 * while binding.
 */
data class PlatformSupportDevice(
    val deviceIntroduce: String?,
    val deviceName: String?,
    val duid: String?,
    val iconPath: String?,
    val imei: String?,
    val mac: String?,
    val product: String?,
    val protocolMode: Int,
    var deviceDuid: String?,
    var deviceId: String?
)
