/*
 * Category record with a required Long id and four nullable text fields.
 */
package com.zenvolix.xintai.entity

data class MedKnowType(
    val id: Long,
    val categoryName: String?,
    val icon: String?,
    val bgImgUrl: String?,
    val description: String? = "",
)
