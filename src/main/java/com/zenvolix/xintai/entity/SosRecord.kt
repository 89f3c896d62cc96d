/*
 * Holds one SOS entry, and every field is required and non-null.
 */
package com.zenvolix.xintai.entity

data class SosRecord(
    val act: Int,
    val createTime: String,
    val fsim: String,
    val len: Int,
    val sim: String
)
