/*
 * A library sport: duid is required, and name is optional and defaults to null.
 */
package com.zenvolix.xintai.entity

data class SportLibraryItem(
    val duid: String,
    val name: String? = null
)
