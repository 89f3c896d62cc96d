/*
 * Wraps a list of MedKnowVideo records in one container object.
 */
package com.zenvolix.xintai.entity

data class MedKnowVideoSum(
    val records: List<MedKnowVideo>
)
