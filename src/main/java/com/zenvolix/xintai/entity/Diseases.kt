/*
 * Immutable holder for one disease record; every field may be null.
 */
package com.zenvolix.xintai.entity

data class Diseases(
    val disease: String?,
    val diseaseDate: String?,
    val diseaseDuid: String?,
)
