/*
 * Links a region id to its parent's id, so entries form a hierarchy by id.
 */
package com.zenvolix.xintai.entity

data class CityInfo(
    val id: Int,
    val parentId: Int
)
