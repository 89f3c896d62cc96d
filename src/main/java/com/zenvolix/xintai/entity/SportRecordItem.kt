package com.zenvolix.xintai.entity

/** One workout of a sport record list; duid opens its detail. */
data class SportRecordItem(
    val duid: String?,
    val sportName: String?,
    val startTime: String?
)
