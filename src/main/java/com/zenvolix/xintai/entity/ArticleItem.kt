package com.zenvolix.xintai.entity

/**
 * An article of a list. contentType 0 opens by articleDuid, 1 by link; id orders the pages (lastId).
 */
data class ArticleItem(
    val id: Long,
    val title: String?,
    val contentType: Int?,
    val articleDuid: String?,
    val link: String?
)
