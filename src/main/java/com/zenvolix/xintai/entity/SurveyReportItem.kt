package com.zenvolix.xintai.entity

/**
 * One interpretation of a report; pictures and sign are comma-separated URLs.
 */
data class SurveyReportItem(
    val createTime: String?,
    val explainContent: String?,
    val pictures: String?,
    val reportTypeName: String?,
    val sign: String?
)
