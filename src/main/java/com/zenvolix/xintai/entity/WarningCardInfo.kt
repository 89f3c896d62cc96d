package com.zenvolix.xintai.entity

/**
 * riskList holds risk type codes as text, the first one deciding the card.
 */
data class WarningCardInfo(
    val riskInterpret: String?,
    val riskList: List<String>?
)
