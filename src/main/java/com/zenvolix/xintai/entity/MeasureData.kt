/*
 * Holds one measurement record. Only recordTime must be given; every other field defaults to null
 * or 0, and all fields can be reassigned.
 */
package com.zenvolix.xintai.entity

data class MeasureData(
    var measureItemType: String? = null,
    var measureMode: Int = 0,
    var object1: Any? = null,
    var object2: Any? = null,
    var recordTime: Long,
    var series: String? = null,
    var uid: String? = null,
    var value1: Double? = null,
    var value2: Double? = null,
    var value3: Double? = null,
    var value4: Double? = null
)
