/*
 * Wraps a list of MedKnowType records in one container object.
 */
package com.zenvolix.xintai.entity

data class MedKnowTypeSum(
    val records: List<MedKnowType>
)
