package com.zenvolix.xintai.entity

/**
 * One editable address row; isMust marks rows that may not be left empty.
 */
data class FallRadarAddress(
    val title: String,
    var address: String?,
    val isMust: Boolean = false
)
