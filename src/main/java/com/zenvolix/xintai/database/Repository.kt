/*
 * Suspending data access for screens: it asks for the stored user's family list and parses the
 * reply into Relative objects.
 */
package com.zenvolix.xintai.database

import com.zenvolix.xintai.entity.Relative
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.network.Api
import com.zenvolix.xintai.network.ResultBodyArrayParser
import com.zenvolix.xintai.network.getRequest
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.toParser

object Repository {
    /**
     * Fetches the signed-in user's family members, the user among them.
     */
    @OptIn(ExperimentalStdlibApi::class)
    suspend fun updateRelative(): List<Relative> {
        // typeOf<Relative>().javaType hands the element type to the parser at runtime, since
        // generics are erased; with no stored user, mainUserId is null.
        return getRequest(Api.Relative.RELATIVE_LIST, hashMapOf("mainUserId" to UserConfigMMKV.user?.uid))
            .toParser(ResultBodyArrayParser<Relative>(typeOf<Relative>().javaType)).await()
    }
}
