package com.zenvolix.xintai.entity

/**
 * The signed-in user, or a family member's profile; only uid is always present.
 */
data class User(
    val age: Int?,
    val avatar: String?,
    val genderStr: String?,
    val nickName: String?,
    val phone: String?,
    val token: String?,
    val uid: String,
    val userName: String?
)
