/*
 * Sends a JiAi F-series watch's fall-alert switch to the server, then mirrors it into
 * DeviceConfigMMKV. It does this either for the signed-in user's own watch or for the selected
 * family member's.
 */
package com.zenvolix.xintai.module.connect.jiaiFSeries

import com.zenvolix.xintai.mmkv.DeviceConfigMMKV
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * Settings of a JiAi F-series watch that go through the server.
 */
object JiAiFSeriesNetworkService {

    /**
     * Sends the fall alert switch (1 on) of the own watch, or of the selected family member's, and
     * keeps it in DeviceConfigMMKV, where the alert screen reads it.
     */
    suspend fun setFallAlertSwitch(enable: Int, isFamily: Boolean) {
        // Without a signed-in user nothing is sent and nothing is stored.
        val user = UserConfigMMKV.user ?: return
        // await throws when the request fails, so the local copy below is only written after a
        // successful request.
        postRequest(
            "/user/config/update", hashMapOf(
                "fallSwitch" to enable, "createUserUid" to user.uid,
                "uid" to if (isFamily) UserConfigMMKV.selectedFamilyId else user.uid
            ), true, false, CacheMode.ONLY_NETWORK
        ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
        if (isFamily) {
            // Only the switch is replaced. The stored fall sensitivity is carried over, or is null
            // when no settings were stored yet.
            DeviceConfigMMKV.familyJiAiSettings =
                DeviceConfigMMKV.JiAiSettings(enable, DeviceConfigMMKV.familyJiAiSettings?.fallSensitive)
        } else {
            DeviceConfigMMKV.jiAiFSettings =
                DeviceConfigMMKV.JiAiSettings(enable, DeviceConfigMMKV.jiAiFSettings?.fallSensitive)
        }
    }
}
