/*
 * Pairs a nullable city name with its non-null list of detail entries.
 */
package com.zenvolix.xintai.entity

data class MedFPCity(
    val city: String?,
    val footprintDetailVoList: List<MedFPDetailCity>
)
