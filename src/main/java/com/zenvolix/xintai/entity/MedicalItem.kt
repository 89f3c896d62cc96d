/*
 * Holds a medical item's duid, code and name.
 */
package com.zenvolix.xintai.entity

data class MedicalItem(
    val duid: String,
    val code: String,
    val name: String
) {
    /**
     * Passes name, the given date and duid to Diseases in that order; code is not used.
     */
    fun getSelectModeData(date: String): Diseases {
        return Diseases(name, date, duid)
    }
}
