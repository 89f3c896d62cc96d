/*
 * Builds the three requests of a data module page (risk card, measure tiles and articles), each
 * with the same parameters from moduleParams. Each request is started with async in the caller's
 * scope, so all three run side by side until they are awaited.
 */
package com.zenvolix.xintai.module.data

import com.zenvolix.xintai.entity.ArticleItem
import com.zenvolix.xintai.entity.SubModuleItem
import com.zenvolix.xintai.entity.WarningCardInfo
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.network.ResultBodyArrayParser
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.async
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

/*
 * The parts of a data module page (moduleKey, e.g. "SportRecord") for the selected family member. Each request is
 * started in the caller's scope and awaited later; null without a selected family member or a signed-in user.
 */

/** The family member's risk card of the module. */
fun getHealthRiskCardInfo(moduleKey: String, scope: CoroutineScope): Deferred<WarningCardInfo>? {
    val params = moduleParams(moduleKey) ?: return null
    // The network is tried first; if the request fails, the last cached response is parsed
    // instead. ResultBodyDataParser unwraps a single object, while the two requests below use the
    // array parser for lists.
    return getRequest("/user/module/getHealthBox", params, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
        .toParser(ResultBodyDataParser<WarningCardInfo>(typeOf<WarningCardInfo>().javaType)).async(scope)
}

/** The module's measure tiles with the family member's latest records. */
fun getSubModule(moduleKey: String, scope: CoroutineScope): Deferred<List<SubModuleItem>>? {
    val params = moduleParams(moduleKey) ?: return null
    return getRequest("/user/module/getMeasureBox", params, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
        .toParser(ResultBodyArrayParser<SubModuleItem>(typeOf<SubModuleItem>().javaType)).async(scope)
}

/** Articles about the module's subject. */
fun getModuleArticle(moduleKey: String, scope: CoroutineScope): Deferred<List<ArticleItem>>? {
    val params = moduleParams(moduleKey) ?: return null
    return getRequest("/measure/queryMaterialArticle", params, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
        .toParser(ResultBodyArrayParser<ArticleItem>(typeOf<ArticleItem>().javaType)).async(scope)
}

/**
 * Shared by all three requests. For example, moduleKey "SportRecord", member "f1" and user "u1"
 * give {moduleKey=SportRecord, familyUserId=f1, mainUserId=u1}.
 */
private fun moduleParams(moduleKey: String): HashMap<String, Any?>? {
    // If either id is missing, the result is null, and the caller returns null before any request
    // starts.
    val familyUserId = UserConfigMMKV.selectedFamilyId ?: return null
    val mainUserId = UserConfigMMKV.user?.uid ?: return null
    return hashMapOf("moduleKey" to moduleKey, "familyUserId" to familyUserId, "mainUserId" to mainUserId)
}
