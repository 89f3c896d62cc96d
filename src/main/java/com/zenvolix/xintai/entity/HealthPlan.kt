/*
 * A health plan entry in which every field, including duid and type, may be null.
 */
package com.zenvolix.xintai.entity

data class HealthPlan(
    val duid: String?,
    val schemeUrl: String?,
    val title: String?,
    val type: Int?
)
