// Stand-in for the app's API server (the real backend cannot be had): the main screen's membership, risk checks
// and data tab.
package com.zenvolix.xintai.server

/*
 * Membership answers not paid (vipState 2) unless the uid is in Store.paidMembers, with the doctor the user bound
 * (doctorBindings of Personal.kt). The CVD check answers an empty result and the questionnaire check the family
 * member's newest stored result of that questionnaire. The data tab lists the family member's bound detection
 * devices (table detectionDevices: uid, deviceType, imei) and the articles of data.json a page at a time after lastId.
 */
internal fun ApiServer.addHome() {
    route("GET", "/user/info/get/vip/info/{uid}") { call ->
        val uid = call.path("uid")
        val paid = uid in store.paidMembers
        val doctor = store.table("doctorBindings").lastOrNull { it["uid"] == uid }.orEmpty()
        doctor + mapOf("vipState" to if (paid) 1 else 2, "vipType" to if (paid) 1 else null, "hasBindDoctor" to doctor.isNotEmpty())
    }

    route("GET", "/user/cvd/cvdCalculate") { emptyMap<String, Any?>() }

    route("POST", "/questionnaire/newest/result") { call ->
        store.table("questionnaireResults").lastOrNull {
            it["familyUserId"] == call.string("familyUserId") && it["questionnairePid"].toString() == call.string("questionnairePid")
        }
    }

    route("GET", "/detectionDevice/getBoundDevices") { call ->
        store.table("detectionDevices").filter { it["uid"] == call.string("uid") }
    }

    route("GET", "/find/article/list/base/article") { call ->
        val lastId = call.string("lastId")?.toLong() ?: 0L
        val pageSize = call.string("pageSize")?.toInt() ?: 10
        store.table("articles").filter { (it["id"] as Long) > lastId }.take(pageSize)
    }
}
