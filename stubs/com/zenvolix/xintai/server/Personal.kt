// Stand-in for the app's API server (the real backend cannot be had): home hub and personal centre.
package com.zenvolix.xintai.server

import com.zenvolix.xintai.network.ApiException

/*
 * Unread messages, Huawei Health Kit status, alarms and video categories are read from the tables data.json starts
 * (messages {uid, readState}, healthKitAuth {uid, status}, alarms {familyUserId, alarmDateTime, isRead, ...},
 * videoCategories {id, parentId, ...}); no Huawei account can be had here, so without a stored status a user is
 * unauthorized (0). Binding the default manager copies the doctor marked defaultManager in doctors into
 * doctorBindings {uid, doctorName, ...} (fields named as in VipInfoEntity), which the VIP info answer reads back.
 */
internal fun ApiServer.addPersonal() {
    val messages = store.table("messages")
    val healthKitAuth = store.table("healthKitAuth")
    val doctors = store.table("doctors")
    val doctorBindings = store.table("doctorBindings")
    val alarms = store.table("alarms")
    val videoCategories = store.table("videoCategories")

    route("GET", "/sys/message/app/user/count/unread/message") { call ->
        messages.count { it["uid"] == call.string("uid") && (it["readState"] as? Number)?.toInt() != 1 }
    }

    route("GET", "/huawei-healthKit/getAuthorizeStatusV2") { call ->
        mapOf("status" to (healthKitAuth.lastOrNull { it["uid"] == call.string("uid") }?.get("status") ?: 0))
    }

    route("GET", "/doctor/bind") { call ->
        val uid = call.string("uid") ?: throw ApiException(400, "uid is missing")
        val doctor = doctors.firstOrNull { it["defaultManager"] == true } ?: return@route false
        doctorBindings.removeAll { it["uid"] == uid }
        doctorBindings += (doctor - "defaultManager" + ("uid" to uid)).toMutableMap()
        true
    }

    route("POST", "/doctor/cancel/bind/{uid}") { call ->
        doctorBindings.removeAll { it["uid"] == call.path("uid") }
    }

    route("GET", "/alarm/selectLastAlarm") { call ->
        val own = alarms.filter { it["familyUserId"] == call.string("familyUserId") }
        own.maxByOrNull { it["alarmDateTime"].toString() }?.let { last ->
            last + ("noReadCount" to own.count { it["isRead"] != true })
        }
    }

    route("GET", "/video-category/selectPage") { call ->
        page(videoCategories.filter { it["parentId"].toString() == call.string("parentId") }, call)
    }
}

/** One page of [records] as the app's page entities read it (pageNum from 1, pageSize). */
private fun page(records: List<Map<String, Any?>>, call: ApiServer.Call): Map<String, Any?> {
    val size = call.string("pageSize")?.toInt() ?: 10
    val num = call.string("pageNum")?.toInt() ?: 1
    return mapOf(
        "records" to records.drop((num - 1) * size).take(size),
        "current" to num, "size" to size, "total" to records.size, "pages" to (records.size + size - 1) / size
    )
}
