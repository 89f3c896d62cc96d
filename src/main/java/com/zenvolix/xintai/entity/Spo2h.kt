/*
 * Holds the minimum, maximum and average values for a single recordTime.
 */
package com.zenvolix.xintai.entity

data class Spo2h(val recordTime: Long, val minValue: Double, val maxValue: Double, val avgValue: Double)
