/*
 * Server-signed WeChat prepay fields; toPayReq makes a new PayReq on each call and copies them
 * unchanged, leaving orderId out.
 */
package com.zenvolix.xintai.entity

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelpay.PayReq

/**
 * A prepaid WeChat order as the server signs it; toPayReq copies it into the SDK's request.
 */
data class WeChatPayOrder(
    val appId: String?,
    val nonceStr: String?,
    val orderId: String,
    val packageValue: String?,
    val partnerId: String?,
    val prepayId: String?,
    val sign: String?,
    val timeStamp: String?
) {
    /**
     * Typed as BaseReq, the type the WeChat API's sendReq accepts; sign covers these fields, so
     * they must stay unchanged.
     */
    fun toPayReq(): BaseReq {
        return PayReq().also {
            it.appId = appId
            it.partnerId = partnerId
            it.prepayId = prepayId
            it.nonceStr = nonceStr
            it.timeStamp = timeStamp
            it.packageValue = packageValue
            it.sign = sign
        }
    }
}
