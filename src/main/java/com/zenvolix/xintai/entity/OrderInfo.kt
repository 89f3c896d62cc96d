package com.zenvolix.xintai.entity

/**
 * amount is in cents; paymentMethod 1 or 3 picks the label shown.
 */
data class OrderInfo(
    val amount: Int,
    val createTimeStr: String?,
    val orderId: String?,
    val paymentMethod: Int?
)
