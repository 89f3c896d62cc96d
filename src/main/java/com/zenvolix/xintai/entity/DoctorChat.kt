/*
 * Holds one non-null Int total; as a data class it compares by value.
 */
package com.zenvolix.xintai.entity

data class DoctorChat(
        val total: Int
)
