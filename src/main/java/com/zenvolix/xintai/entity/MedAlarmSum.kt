/*
 * One page of MedAlarmItem records plus paging counts, with every field nullable.
 */
package com.zenvolix.xintai.entity

data class MedAlarmSum(
    val current: Int?,
    val hitCount: Boolean?,
    val pages: Int?,
    val records: List<MedAlarmItem>?,
    val searchCount: Boolean?,
    val size: Int?,
    val total: Int?
)
