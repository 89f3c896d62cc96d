// Stand-in for the app's API server (the real backend cannot be had): medical devices (SOS pager, location card, sleep and fall radar).
package com.zenvolix.xintai.server

import com.zenvolix.xintai.network.ApiException

/*
 * What users send is stored and read back: bindings ("medDevices", with the radar's address), the settings of a
 * pager or card (SIM, family and SOS numbers, reminders, voice, interval, volume), fences, radar commands. What only
 * the devices produce comes from data.json: their state ("sosDevices", "sleepRadars", "fallRadars", found by imei or
 * deviceId), footprints, call logs and sleep reports; the product catalogue and regions too. Settings are written
 * into the device's own record, as the device would take them.
 */
internal fun ApiServer.addMedDevices() {
    val bindings = store.table("medDevices")
    val fences = store.table("fences")
    val deviceTables = listOf("sosDevices", "sleepRadars", "fallRadars").map { store.table(it) }

    fun ApiServer.Call.id(name: String) = string(name) ?: throw ApiException(400, "$name is missing")

    fun stateOf(table: String, key: String, value: String?) =
        store.table(table).firstOrNull { value != null && it[key] == value } ?: throw ApiException(404, "设备不存在")

    fun bindingOf(imei: String?) = bindings.firstOrNull { it["imei"] == imei && it["isBind"] == true }

    fun regionName(id: Any?) = store.table("regions").firstOrNull { it["id"] == id }?.get("name")

    /** A device's state with its binding and the binding's address, as the detail screens read it. */
    fun withBinding(state: Map<String, Any?>, uid: String?): Map<String, Any?> {
        val binding = bindingOf(state["imei"] as String?)?.takeIf { uid == null || it["uid"] == uid }
        val address = binding?.let {
            it.filterKeys { key -> key in addressKeys } + mapOf(
                "provinceName" to regionName(it["province"]), "cityName" to regionName(it["city"]),
                "areaName" to regionName(it["area"]), "imei" to it["imei"], "type" to it["type"]
            )
        }
        return state + mapOf(
            "device" to binding, "deviceAddress" to address, "urls" to binding?.get("urls"), "remark" to binding?.get("remark")
        )
    }

    route("GET", "/ys-client-device/selectList") { mapOf("data" to store.table("medDeviceCatalogue")) }

    route("GET", "/region/by/city/name/") { call ->
        store.table("regions").firstOrNull { it["name"] == call.string("cityName") } ?: throw ApiException(404, "未找到该地区")
    }

    route("POST", "/ys-device/add") { call ->
        val imei = call.id("imei")
        val deviceId = deviceTables.firstNotNullOfOrNull { table -> table.firstOrNull { it["imei"] == imei }?.get("deviceId") }
        bindings.removeIf { it["imei"] == imei }
        bindings += (call.params + mapOf("deviceId" to (deviceId ?: "MD$imei"), "isBind" to true)).toMutableMap()
        null
    }

    route("POST", "/ys-device/update") { call ->
        val binding = bindingOf(call.string("imei")) ?: throw ApiException(404, "设备未绑定")
        binding.putAll(call.params.filterKeys { it in addressKeys || it == "urls" || it == "remark" })
        null
    }

    route("POST", "/ys-device/unbind") { call ->
        val binding = bindingOf(call.string("imei"))?.takeIf { it["uid"] == call.string("uid") }
            ?: throw ApiException(404, "设备未绑定")
        binding["isBind"] = false
        null
    }

    // SOS pager (type 1) and location card (type 2)
    route("GET", "/sos-pager/selectPager") { call ->
        withBinding(stateOf("sosDevices", "imei", call.string("imei")), call.string("uid"))
    }
    route("POST", "/sos-pager/set/sim") { call ->
        stateOf("sosDevices", "deviceId", call.string("deviceId"))["sim"] = call.string("sim"); null
    }
    route("POST", "/sos-pager/family/phone") { call ->
        val n = call.id("order")
        stateOf("sosDevices", "imei", call.string("imei")).putAll(call.params.filterKeys { it == "familyName$n" || it == "familyPhone$n" })
        null
    }
    route("POST", "/sos-pager/sos/phone") { call ->
        val n = call.id("order")
        stateOf("sosDevices", "imei", call.string("imei")).putAll(call.params.filterKeys { it == "sosPhone$n" }); null
    }
    route("POST", "/sos-pager/set/reminders") { call ->
        val device = stateOf("sosDevices", "deviceId", call.string("deviceId"))
        val type = call.params["type"]
        @Suppress("UNCHECKED_CAST")
        val kept = (device["sosTimeReminderVoList"] as List<Map<String, Any?>>?).orEmpty().filter { it["type"] != type }
        device["sosTimeReminderVoList"] = kept + (call.params["sosTimeReminderVoList"] as List<*>?).orEmpty()
        null
    }
    route("POST", "/sos-pager/set/voice") { call ->
        stateOf("sosDevices", "deviceId", call.string("deviceId"))
            .putAll(call.params.filterKeys { it in listOf("alarmCount", "voiceCountSwitch", "voiceCountStartTime", "voiceCountEndTime") })
        null
    }
    route("GET", "/sos-pager/openGPS") { call -> stateOf("sosDevices", "deviceId", call.string("deviceId")); null }
    route("POST", "/sos-breastpiece/set/phone") { call ->
        stateOf("sosDevices", "deviceId", call.string("deviceId"))
            .putAll(call.params.filterKeys { it.startsWith("familyPhone") || it.startsWith("sosPhone") })
        null
    }
    route("POST", "/sos-breastpiece/setHeartbeatDuration") { call ->
        stateOf("sosDevices", "deviceId", call.string("deviceId"))["heartbeat"] = call.params["minute"]; null
    }
    route("POST", "/sos-breastpiece/setVolume") { call ->
        stateOf("sosDevices", "deviceId", call.string("deviceId"))["voice"] = call.params["volume"]; null
    }
    route("GET", "/sos-breastpiece/selectCallLogList") { call ->
        store.table("callLogs").filter { it["deviceId"] == call.string("deviceId") && it["type"].toString() == call.string("type") }
    }
    route("GET", "/sos-breastpiece/selectFootprintList") { call ->
        val points = store.table("footprints").filter { it["deviceId"] == call.string("deviceId") && it["date"] == call.string("date") }
        val cities = points.groupBy { it["city"] }.map { (city, list) -> mapOf("city" to city, "footprintDetailVoList" to list) }
        mapOf("cityNum" to cities.size, "posNum" to points.size, "footprintCityVoList" to cities)
    }
    route("GET", "/sos-breastpiece/selectSosFence") { call -> fences.filter { it["imei"] == call.string("imei") } }
    route("POST", "/sos-breastpiece/add/fence") { call ->
        fences += (call.params + ("id" to (fences.maxOfOrNull { it["id"] as Long } ?: 0L) + 1)).toMutableMap(); null
    }
    route("POST", "/sos-breastpiece/delete/fence") { call ->
        if (!fences.removeIf { it["id"].toString() == call.string("id") && it["imei"] == call.string("imei") }) {
            throw ApiException(404, "围栏不存在")
        }
        null
    }

    // Sleep radar (type 3)
    route("GET", "/sleep-radar/selectSleepRadar") { call ->
        withBinding(stateOf("sleepRadars", "imei", call.string("imei")), null)
    }
    route("POST", "/sleep-radar/send/instruct") { call ->
        stateOf("sleepRadars", "deviceId", call.string("deviceId")).putAll(call.params - "deviceId"); null
    }
    route("GET", "/sleep-radar/selectHeartRateRespiration") { call ->
        val days = store.table("sleepReports").filter { it["imei"] == call.string("imei") }
        val date = call.string("statisticDate")
        if (date == null) days.maxByOrNull { it["sleepDate"] as String } else days.firstOrNull { it["sleepDate"] == date }
    }

    // Fall radar (type 4)
    route("GET", "/fall/radar/selectFallRadar") { call ->
        withBinding(stateOf("fallRadars", "imei", call.string("imei")), call.string("uid"))
    }
    route("POST", "/fall/radar/send/instruct") { call ->
        stateOf("fallRadars", "deviceId", call.string("deviceId")).putAll(call.params - "deviceId"); null
    }
}

private val addressKeys = setOf(
    "address", "area", "building", "city", "floor", "installationPointName", "province", "smallArea"
)
