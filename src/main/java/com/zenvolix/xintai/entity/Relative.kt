/*
 * A family member of the signed-in user; familyUserId is the only field that is never null.
 */
package com.zenvolix.xintai.entity

data class Relative(
    val avatar: String?,
    val familyUserId: String,
    val nickName: String?
)
