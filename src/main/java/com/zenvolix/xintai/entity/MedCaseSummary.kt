/*
 * One page of MedCaseItem records, where only the list is nullable.
 */
package com.zenvolix.xintai.entity

data class MedCaseSummary(
    val records: List<MedCaseItem>?,
    val total: Int,
    val size: Int,
    val current: Int,
    val pages: Int
)
