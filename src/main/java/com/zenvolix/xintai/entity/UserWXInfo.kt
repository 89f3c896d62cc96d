package com.zenvolix.xintai.entity

/**
 * The WeChat profile; register is false while no account is linked to the openId.
 */
data class UserWXInfo(
    val avatar: String,
    val nickName: String,
    val openId: String,
    val register: Boolean
)
