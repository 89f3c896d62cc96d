/*
 * Sleep figures passed as a hand-written Parcelable: writeToParcel puts the date and then thirteen
 * ints in constructor order, and CREATOR reads them back in that same order.
 */
package com.zenvolix.xintai.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Sleep durations in seconds: the total, then each stage's duration with its normal lower and
 * upper bound.
 */
data class SleepDurationStatistics(
    val date: String?,
    val total: Int,
    val deep: Int,
    val deepMin: Int,
    val deepMax: Int,
    val light: Int,
    val lightMin: Int,
    val lightMax: Int,
    val rem: Int,
    val remMin: Int,
    val remMax: Int,
    val awake: Int,
    val awakeMin: Int,
    val awakeMax: Int
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SleepDurationStatistics> {
            override fun createFromParcel(source: Parcel): SleepDurationStatistics {
                return with(source) {
                    // Arguments are evaluated left to right, so each readInt fills the next
                    // constructor parameter; adding or moving a field means changing this and
                    // writeToParcel together.
                    SleepDurationStatistics(
                        readString(), readInt(), readInt(), readInt(), readInt(), readInt(), readInt(),
                        readInt(), readInt(), readInt(), readInt(), readInt(), readInt(), readInt()
                    )
                }
            }

            override fun newArray(size: Int): Array<SleepDurationStatistics?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(date)
        intArrayOf(total, deep, deepMin, deepMax, light, lightMin, lightMax, rem, remMin, remMax, awake, awakeMin, awakeMax)
            .forEach { out.writeInt(it) }
    }
}
