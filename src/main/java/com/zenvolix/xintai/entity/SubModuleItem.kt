/*
 * Pairs a tile's definition with its latest reading, both nested here because they belong to this
 * type.
 */
package com.zenvolix.xintai.entity

/**
 * One measure tile of a data module: what it shows (itemDict) and its latest record, null when there is none yet.
 */
data class SubModuleItem(
    val itemDict: ItemDict,
    val itemData: ItemData?
) {
    /** itemType names the measure ("sport_step", "oxygen_uptake", ...). */
    data class ItemDict(val itemType: String, val itemName: String?, val orderNum: Int)

    /**
     * The record time and the value, which is kept as text, may both be null.
     */
    data class ItemData(val recordTime: Long?, val value: String?)
}
