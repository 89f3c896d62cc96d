/*
 * One detail entry: coordinates, radius, recordTime and tag are always required, while the text
 * fields may be null.
 */
package com.zenvolix.xintai.entity

data class MedFPDetailCity(
    val city: String?,
    val endTime: String?,
    val lat: Double,
    val lon: Double,
    val radius: Int,
    val recordTime: Long,
    val startTime: String?,
    val street: String?,
    val area: String?,
    val tag: Int
)
