/*
 * Describes one device: its ids, bind flag, picture path, charge level, status and type, all
 * read-only.
 */
package com.zenvolix.xintai.entity

data class MyMedDevice(
    val deviceId: String,
    val deviceName: String,
    val imei: String,
    val isBind: Boolean,
    val picturePath: String,
    val quantityOfElectricity: Int,
    val status: Int,
    val type: Int,
    val uid: String
)
