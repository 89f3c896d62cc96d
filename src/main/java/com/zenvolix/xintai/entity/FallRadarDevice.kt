/*
 * Holds one fall radar device's settings, alarm fields and address, and turns that address and
 * remark into a fixed list of labelled rows.
 */
package com.zenvolix.xintai.entity

data class FallRadarDevice(
    val device: MedDevice?,
    val deviceAddress: DeviceAddress?,
    val deviceId: String?,
    val fallAlarm: Int?,
    var fallAlarmDuration: Int?,
    val havePeople: Int?,
    var installationHeight: Int?,
    val remark: String?,
    var residentDuration: Int?,
    val sameoneAlarm: Int?,
    val stationaryResidenceAlarm: Int?,
    val stillnessAlarm: Int?,
    val unmannedAlarm: Int?,
    var unmannedDuration: Int?,
    val urls: String?
) {
    /**
     * The list is rebuilt on every read, so changes to it are not kept. Its seven rows come in a
     * fixed order, and the first joins the province, city and area names, where a null part adds
     * nothing.
     */
    val fallRadarAddressList: MutableList<FallRadarAddress> get() {
        return mutableListOf(
            FallRadarAddress("请选择省市", deviceAddress?.provinceName.orEmpty() + deviceAddress?.cityName.orEmpty() + deviceAddress?.areaName.orEmpty(), true),
            FallRadarAddress("详细地址", deviceAddress?.address, true),
            FallRadarAddress("小区", deviceAddress?.smallArea),
            FallRadarAddress("建筑物", deviceAddress?.building),
            FallRadarAddress("楼层", deviceAddress?.floor),
            FallRadarAddress("安装地点名称", deviceAddress?.installationPointName, true),
            FallRadarAddress("备注", remark)
        )
    }
}
