/*
 * Holds one video entry; every field is nullable, so callers must check.
 */
package com.zenvolix.xintai.entity

data class MedKnowVideo(
    val title: String?,
    val mainImg: String?,
    val videoUrl: String?,
    val createTime: String?
)
