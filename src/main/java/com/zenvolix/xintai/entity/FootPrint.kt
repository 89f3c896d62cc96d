/*
 * Groups one uid's FootPrintList entries under a date string.
 */
package com.zenvolix.xintai.entity

data class FootPrint(
    val uid:String,
    val date:String,
    val valueList: MutableList<FootPrintList>
)
