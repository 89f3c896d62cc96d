/*
 * Shows one day of sleep-radar heart-rate data: a daily chart, the latest reading, and night-time
 * minimum, average and maximum tiles. The hosting SleepRadarSummaryActivity supplies the user id
 * and IMEI for the request. The shared Calendar cal holds the displayed day. The previous, next
 * and calendar-dialog controls move it and then call loadSleepRadarData. That method fetches the
 * report, may move cal to the latest report time, and passes the result to setSleepRadarHrData,
 * which fills every view. doExtra starts the first load without a date.
 */
package com.zenvolix.xintai.module.data.sleepRadar

import android.widget.TextView
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import androidx.core.text.scale
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CalendarDialogFragment
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.HeartRate
import com.zenvolix.xintai.entity.SleepRadar
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.fillHeartRateDailyChartData
import com.zenvolix.xintai.tools.forColor
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.tools.setHeartRateDailyChartStyle
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.TimeKit
import java.util.Calendar
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.android.synthetic.main.fragment_med_sleep_hr.*
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class MedSleepHrFragment : CommonFragment() {
    /**
     * The displayed day, changed by the date controls and by loadSleepRadarData when no date is
     * given.
     */
    val cal = Calendar.getInstance()
    private val today = Calendar.getInstance()
    private val minCal = Calendar.getInstance().apply {
        TimeKit.setYear(this, TimeKit.getYear(this) - 5)
    }
    /**
     * The cast throws ClassCastException if this fragment is hosted by any other activity.
     */
    private val aty by lazy { supportActivity as SleepRadarSummaryActivity }

    override fun initialize() {
        setAppBarTitle(R.string.heart_rate)
        setHeartRateDailyChartStyle(aty, medHrChart, null)
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        medHrChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                medHrValue.text = buildSpannedString {
                    // The 55/35 scale (about 1.57×) makes the number larger than the unit text
                    // that follows it.
                    scale(55f / 35f) { append((e?.data as? HeartRate)?.avgValue?.toInt().toString()) }
                    color(ResKit.forAttrColor(aty, R.attr.text_4)) { append(forString(R.string.times_per_min)) }
                }
            }

            override fun onNothingSelected() {
                medHrValue.text = buildSpannedString {
                    scale(55f / 35f) { append("--") }
                    color(ResKit.forAttrColor(aty, R.attr.text_4)) { append(forString(R.string.times_per_min)) }
                }
            }
        })
        previousDate.setOnClickListener {
            // Calendar.add carries across month and year boundaries, so 1 March steps back to the
            // last day of February.
            cal.add(Calendar.DATE, -1)
            loadSleepRadarData(TimeKit.toPatternString(cal, "yyyy-MM-dd"))
        }
        date.setOnClickListener {
            CalendarDialogFragment.newSelectedDateDialog(
                "",
                UserConfigMMKV.selectedFamilyId!!,
                com.haibin.calendarview.Calendar().also {
                    it.year = TimeKit.getYear(cal)
                    // The dialog's calendar uses 1-based months while java.util.Calendar uses
                    // 0-based ones; the callback subtracts 1 again.
                    it.month = TimeKit.getMonth(cal) + 1
                    it.day = TimeKit.getDayOfMonth(cal)
                }
            ) {
                cal.set(it.year, it.month - 1, it.day)
                loadSleepRadarData(TimeKit.toPatternString(cal, "yyyy-MM-dd"))
            }.show(parentFragmentManager, null)
        }
        nextDate.setOnClickListener {
            // This button is enabled only while cal is before today; setSleepRadarHrData updates
            // that after each load.
            cal.add(Calendar.DATE, 1)
            loadSleepRadarData(TimeKit.toPatternString(cal, "yyyy-MM-dd"))
        }
    }

    override fun doExtra() {
        loadSleepRadarData(null)
    }

    fun loadSleepRadarData(date: String?) {
        // The third and fourth lambdas show the progress dialog before the request and dismiss it
        // afterwards.
        runTask({
            val sdi = getRequest(
                "/sleep-radar/selectHeartRateRespiration",
                hashMapOf<String, Any?>().apply {
                    put("familyUserId", aty.userId)
                    put("imei", aty.imei)
                    put("uid", UserConfigMMKV.user?.uid)
                    // statisticDate is sent only when a date is given.
                    date?.let { put("statisticDate", it) }
                },
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(ResultBodyDataParser<SleepRadar>(typeOf<SleepRadar>().javaType)).async(this).tryAwait()
            // Without an explicit date, jump to the day of the latest report
            if (date == null) {
                // sendTime is in seconds and is multiplied into milliseconds, e.g. 1700000000
                // becomes 1700000000000; with no reports, cal keeps its value.
                cal.timeInMillis = sdi?.sleepRadarBreatheHeartRateReportList?.lastOrNull()?.sendTime?.times(1000)
                    ?: cal.timeInMillis
            }
            setSleepRadarHrData(sdi)
            medHrDate.text = TimeKit.toPatternString(cal.timeInMillis, "yyyy-MM-dd")
        }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    private fun setSleepRadarHrData(sdi: SleepRadar?) {
        // Formats cal after any jump in loadSleepRadarData, so the label matches the data shown.
        date.text = TimeKit.toPatternString(cal.timeInMillis, "yyyy-MM-dd")
        medHrValue.text = buildSpannedString {
            scale(55f / 35f) {
                // Shows the most recent report's heart rate, or "--" when there are no reports.
                append((sdi?.sleepRadarBreatheHeartRateReportList?.lastOrNull()?.heartRate ?: "--").toString())
            }
            color(ResKit.forAttrColor(aty, R.attr.text_4)) { append(forString(R.string.times_per_min)) }
        }
        fillHeartRateDailyChartData(
            cal,
            sdi?.sleepRadarBreatheHeartRateReportList?.map {
                // A missing heart rate is plotted as 0.0 and fills the average, minimum and
                // maximum alike; a missing sendTime becomes epoch 0.
                val heartRate = it.heartRate?.toDouble() ?: 0.0
                HeartRate(
                    it.sendTime?.times(1000) ?: 0L,
                    heartRate,
                    heartRate,
                    heartRate
                )
            }?.toMutableList() ?: mutableListOf(),
            aty,
            medHrChart
        )
        // A null normal flag is passed through as is, so the value is drawn in the error colour.
        minNightHr.buildCusText((sdi?.heartRateMin ?: "--").toString(), "夜间最低", sdi?.isHrMinNormal)
        avgNightHr.buildCusText((sdi?.heartRateAvg ?: "--").toString(), "夜间平均", sdi?.isHrAvgNormal)
        maxNightHr.buildCusText((sdi?.heartRateMax ?: "--").toString(), "夜间最高", sdi?.isHrMaxNormal)
        // Moving forward is only possible before today
        nextDate.isEnabled =
            TimeKit.toPatternString(cal, "yyyyMMdd").compareTo(TimeKit.toPatternString(today, "yyyyMMdd")) < 0
        nextDate.alpha = if (nextDate.isEnabled) 1f else 0.5f
    }

    private fun TextView.buildCusText(value: String, subtitle: String, isNormal: Boolean? = true) {
        text = buildSpannedString {
            scale(55f / 35f) {
                // Only an explicit true uses the default colour; false and null both use the error
                // colour.
                if (isNormal == true) {
                    append(value)
                } else {
                    color(forColor(R.color.label_error)) { append(value) }
                }
            }
            // The unit follows the value, then a line break puts the subtitle on its own line.
            appendLine(forString(R.string.times_per_min))
            color(ResKit.forAttrColor(aty, R.attr.text_4)) { append(subtitle) }
        }
    }

    override fun setViewLayout() = R.layout.fragment_med_sleep_hr
}
