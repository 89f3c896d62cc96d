/*
 * Starts the request for the selected family member's weekly workout list in the caller's scope.
 * It returns the Deferred unawaited, so the caller decides when to wait.
 */
package com.zenvolix.xintai.module.data.sport

import com.zenvolix.xintai.entity.SportRecordItem
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.network.ResultBodyArrayParser
import com.zenvolix.xintai.network.getRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.async
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

/** This week's workouts of the selected family member; null without one or without a signed-in user. */
fun getWeeklySportRecord(scope: CoroutineScope): Deferred<List<SportRecordItem>>? {
    val familyUserId = UserConfigMMKV.selectedFamilyId ?: return null
    val mainUserId = UserConfigMMKV.user?.uid ?: return null
    // The network is tried first, with the cached response used when the request fails. The parsed
    // array holds the week's workouts and may be empty.
    return getRequest(
        "/sport/data/sport/single/list/week",
        hashMapOf<String, Any?>("familyUserId" to familyUserId, "mainUserId" to mainUserId),
        true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
    ).toParser(ResultBodyArrayParser<SportRecordItem>(typeOf<SportRecordItem>().javaType)).async(scope)
}
