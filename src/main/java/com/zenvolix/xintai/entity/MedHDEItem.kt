/*
 * Immutable item of two non-null strings and an Int icon value.
 */
package com.zenvolix.xintai.entity

data class MedHDEItem(
    val title: String,
    val subtitle: String,
    val iconRes: Int,
)
