/*
 * Holds one sleep record's nullable summary figures with its two per-sample report lists, and
 * derives six flags that test respiration min, max and average against 12..20 and heart-rate min,
 * max and average against 40..80.
 */
package com.zenvolix.xintai.entity

/**
 * Equality and hashCode cover only the twenty constructor fields, so the derived flags never
 * affect comparison.
 */
data class SleepRadar(
    val breatheHeartRateDate: String?,
    val deepSleepDuration: Int?,
    val deepSleepRatio: Int?,
    val heartRateAvg: Int?,
    val heartRateLast: Int?,
    val heartRateMax: Int?,
    val heartRateMin: Int?,
    val isNight: Boolean?,
    val lengthWakefulness: Int?,
    val lightSleepDuration: Int?,
    val lightSleepRatio: Int?,
    val numberdEparturesBed: Int?,
    val respirationAvg: Int?,
    val respirationLast: Int?,
    val respirationMax: Int?,
    val respirationMin: Int?,
    val sleepDate: String?,
    val sleepRadarBreatheHeartRateReportList: List<SleepRadarBreatheHeartRateReport>?,
    val sleepRadarReportList: List<SleepRadarReport>?,
    val totalSleepDuration: Int?
) {

    // A missing value falls back to one inside the normal range.
    val isRespMinNormal: Boolean
        get() = ((respirationMin ?: 14) in 12..20)

    /**
     * Both range ends are inclusive: respirationMax of 20 is normal, 21 is not.
     */
    val isRespMaxNormal: Boolean
        get() = ((respirationMax ?: 14) in 12..20)

    val isRespAvgNormal: Boolean
        get() = ((respirationAvg ?: 14) in 12..20)

    /**
     * For example, heartRateMin of 85 gives false, while null becomes 60 and gives true.
     */
    val isHrMinNormal: Boolean
        get() = ((heartRateMin ?: 60) in 40..80)

    val isHrMaxNormal: Boolean
        get() = ((heartRateMax ?: 60) in 40..80)

    val isHrAvgNormal: Boolean
        get() = ((heartRateAvg ?: 60) in 40..80)
}
