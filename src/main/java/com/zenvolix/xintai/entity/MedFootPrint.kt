/*
 * Top-level result holding two counts and a per-city list, plus a getter that flattens them.
 */
package com.zenvolix.xintai.entity

data class MedFootPrint(
    val cityNum: Int,
    val posNum: Int,
    val footprintCityVoList: List<MedFPCity>
) {
    /**
     * Rebuilt on every read: cities with 2 and 3 entries give 5, in city order, then entry order
     * within each city.
     */
    val totalFPList: List<MedFPDetailCity> get() {
        val list: MutableList<MedFPDetailCity> = java.util.ArrayList()
        footprintCityVoList.forEach { item -> list.addAll(item.footprintDetailVoList) }
        return list
    }
}
