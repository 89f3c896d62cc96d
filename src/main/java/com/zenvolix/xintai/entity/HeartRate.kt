package com.zenvolix.xintai.entity

/**
 * One chart point; time is in milliseconds.
 */
data class HeartRate(
    val time: Long,
    val minValue: Double,
    val maxValue: Double,
    val avgValue: Double
)
