// Stand-in for the app's API server (the real backend cannot be had): the user's watches and the supported-device catalogue.
package com.zenvolix.xintai.server

import com.zenvolix.xintai.network.ApiException

/*
 * "devices": the watches users bind (/user/device/match), listed by uid and deleted by uid + mac, imei or deviceId
 * (a Huawei watch is known by its deviceId alone).
 * "supportedDevices" (data.json): the platform's device catalogue, a page at a time (pageNum from 1, pageSize).
 * "alertConfigs": the alert switches of a user's watch, one row per uid, written by /user/config/update and, for a
 * family member's watch, /family/updateFmRelation.
 * The user's medical devices are the bindings of MedDevices.kt ("medDevices"), shown with their catalogue picture.
 */
internal fun ApiServer.addDevices() {
    val devices = store.table("devices")
    val supported = store.table("supportedDevices")
    val alertConfigs = store.table("alertConfigs")

    fun sameDevice(row: Map<String, Any?>, call: ApiServer.Call) = row["uid"] == call.string("uid") &&
        (call.string("mac")?.let { it == row["mac"] } ?: call.string("imei")?.let { it == row["imei"] }
            ?: call.string("deviceId")?.let { it == row["deviceId"] } ?: false)

    route("GET", "/client/device/list") { call ->
        val size = call.string("pageSize")?.toIntOrNull() ?: supported.size
        supported.drop(((call.string("pageNum")?.toIntOrNull() ?: 1) - 1) * size).take(size)
    }

    route("GET", "/user/device/getUserMatch") { call ->
        devices.filter { it["uid"] == (call.string("uid") ?: throw ApiException(400, "uid is missing")) }
    }

    route("POST", "/user/device/match") { call ->
        if (call.string("uid") == null) throw ApiException(400, "uid is missing")
        if (listOf("mac", "imei", "deviceId").all { call.string(it) == null }) throw ApiException(400, "mac, imei or deviceId is missing")
        devices.removeAll { sameDevice(it, call) }
        call.params.filterValues { it != null }.toMutableMap().also { devices += it }
    }

    route("DELETE", "/user/device/delMatch") { call ->
        if (!devices.removeAll { sameDevice(it, call) }) throw ApiException(404, "no such device")
        null
    }

    val medDevices = store.table("medDevices")
    val medCatalogue = store.table("medDeviceCatalogue")

    route("GET", "/ys-device/selectMyDeviceList") { call ->
        val uid = call.string("uid") ?: throw ApiException(400, "uid is missing")
        medDevices.filter { it["uid"] == uid }.map { row ->
            row + ("picturePath" to medCatalogue.firstOrNull { it["type"].toString() == row["type"].toString() }?.get("picturePath"))
        }
    }

    route("POST", "/ys-device/delete") { call ->
        if (!medDevices.removeAll { it["uid"] == call.string("uid") && it["imei"] == call.string("imei") }) {
            throw ApiException(404, "设备不存在")
        }
        null
    }

    fun config(uid: String) = alertConfigs.firstOrNull { it["uid"] == uid } ?: mutableMapOf<String, Any?>("uid" to uid).also { alertConfigs += it }

    route("GET", "/user/config/query") { call ->
        config(call.string("uid") ?: throw ApiException(400, "uid is missing"))
    }

    route("POST", "/user/config/update") { call ->
        config(call.string("uid") ?: throw ApiException(400, "uid is missing")).putAll(call.params - "createUserUid")
        null
    }

    route("POST", "/family/updateFmRelation") { call ->
        val uid = call.string("familyUserId") ?: throw ApiException(400, "familyUserId is missing")
        config(uid).putAll(call.params - "familyUserId" - "mainUserId")
        null
    }
}
