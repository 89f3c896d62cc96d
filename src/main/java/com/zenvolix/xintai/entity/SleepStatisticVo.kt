/*
 * Carries a sleep category code, a title and its duration statistics as one Parcelable value.
 * CREATOR must read the fields in the same order that writeToParcel writes them.
 */
package com.zenvolix.xintai.entity

import android.os.Parcel
import android.os.Parcelable

data class SleepStatisticVo(val type: Int, val title: String, val data: SleepDurationStatistics) :
    Parcelable {

    /**
     * Category codes run from 1 to 5, but the constructor never checks that type holds one of
     * them.
     */
    companion object {
        const val TOTAL = 1
        const val DEEP = 2
        const val LOW = 3
        const val REM = 4
        const val AWAKE = 5

        @JvmField
        val CREATOR = object : Parcelable.Creator<SleepStatisticVo> {
            override fun createFromParcel(source: Parcel): SleepStatisticVo {
                // Reads the int, then the string, then the nested statistics, matching the write
                // order; the !! throws if the string comes back null.
                return SleepStatisticVo(
                    source.readInt(),
                    source.readString()!!,
                    SleepDurationStatistics.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<SleepStatisticVo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(type)
            writeString(title)
            data.writeToParcel(this, flags)
        }
    }
}
