/*
 * Holds a memo whose content, cron and state can change after creation, while duid and creator
 * stay fixed.
 */
package com.zenvolix.xintai.entity

data class MemoData(
    val duid: String,
    val createUserUid: String,
    var content: String, var cron: String, var state: Int
)
