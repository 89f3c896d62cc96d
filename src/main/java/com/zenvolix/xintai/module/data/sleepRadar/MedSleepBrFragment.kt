/*
 * Shows one day of breathing-rate readings from a sleep radar: a chart, the latest value and
 * nightly minimum, average and maximum tiles. The shared Calendar `cal` is the displayed day. The
 * previous and next buttons and the calendar dialog move it, then call loadSleepRadarData, which
 * fetches that day's report and hands it to setSleepRadarBrData to redraw every view. The first
 * load sends no date, and `cal` is then moved to the time of the last reading. The user and device
 * ids come from the host SleepRadarSummaryActivity, so the fragment only works inside that
 * activity.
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
import com.jstudio.jkit.ResKit.forAttrColor
import com.jstudio.jkit.TimeKit.getDayOfMonth
import com.jstudio.jkit.TimeKit.getMonth
import com.jstudio.jkit.TimeKit.getYear
import com.jstudio.jkit.TimeKit.setYear
import com.jstudio.jkit.TimeKit.toPatternString
import java.util.Calendar
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.android.synthetic.main.fragment_med_sleep_br.view.*
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class MedSleepBrFragment : CommonFragment() {
    /**
     * Lazy, so the cast runs on first use; hosting this fragment in another activity throws
     * ClassCastException there.
     */
    private val aty by lazy {
        supportActivity as SleepRadarSummaryActivity
    }
    /**
     * Changed in place before each request, so a failed load still leaves the date moved.
     */
    val cal = Calendar.getInstance()
    /**
     * Taken once when the fragment is created and used only to decide whether the next-day button
     * is enabled.
     */
    private val today = Calendar.getInstance()
    private val minCal = Calendar.getInstance().apply {
        setYear(getYear() - 5)
    }

    override fun initialize() {
        setAppBarTitle(R.string.breath_rate)
        requireView().medBrChart.run {
            setHeartRateDailyChartStyle(aty, this, null)
            // Keeps the rate axis anchored at zero instead of auto-scaling to the data minimum.
            axisRight.axisMinimum = 0f
        }
    }

    override fun bindEvent() {
        requireView().appBarLeftButton.setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        // A tapped point shows its own value, read from the HeartRate stored as entry data in
        // setSleepRadarBrData; any other data type shows "--".
        requireView().medBrChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                requireView().medBrValue.text = buildSpannedString {
                    val selected = e?.data as? HeartRate
                    scale(1.5714285f) {
                        append(selected?.avgValue?.toInt()?.toString() ?: "--")
                    }
                    color(aty.forAttrColor(R.attr.text_4)) {
                        append(R.string.times_per_min.forString())
                    }
                }
            }

            // Clearing the selection shows "--" rather than restoring the latest reading.
            override fun onNothingSelected() {
                requireView().medBrValue.text = buildSpannedString {
                    scale(1.5714285f) {
                        append("--")
                    }
                    color(aty.forAttrColor(R.attr.text_4)) {
                        append(R.string.times_per_min.forString())
                    }
                }
            }


        })
        requireView().previousDate.setOnClickListener {
            // Steps back one calendar day, rolling over month and year as needed.
            cal.add(Calendar.DATE, -1)
            loadSleepRadarData(cal.toPatternString("yyyy-MM-dd"))
        }
        requireView().date.setOnClickListener {
            // The `!!` throws if no family is selected. The dialog uses 1-based months while
            // Calendar uses 0-based ones, hence the +1 here and the -1 in the callback.
            CalendarDialogFragment.newSelectedDateDialog("", UserConfigMMKV.selectedFamilyId!!, com.haibin.calendarview.Calendar().apply {
                year = cal.getYear()
                month = cal.getMonth() + 1
                day = cal.getDayOfMonth()
            }) {
                // Only year, month and day are set; the time of day left over in cal is kept.
                cal.set(it.year, it.month - 1, it.day)
                loadSleepRadarData(cal.toPatternString("yyyy-MM-dd"))
            }.show(parentFragmentManager, null)
        }
        requireView().nextDate.setOnClickListener {
            cal.add(Calendar.DATE, 1)
            loadSleepRadarData(cal.toPatternString("yyyy-MM-dd"))
        }
    }

    override fun doExtra() {
        // A null date leaves statisticDate out of the request, so the server chooses the day.
        loadSleepRadarData(null)
    }

    @OptIn(ExperimentalStdlibApi::class)
    fun loadSleepRadarData(date: String?) {
        // The first block does the request and the UI update; the last two show and dismiss the
        // loading dialog.
        runTask(
            {
                // uid is sent as null when no user is stored.
                val params = HashMap<String, Any?>().apply {
                    put("familyUserId", aty.userId)
                    put("imei", aty.imei)
                    put("uid", UserConfigMMKV.user?.uid)
                    if (date != null) {
                        put("statisticDate", date)
                    }
                }
                // Falls back to the cache if the network request fails. tryAwait yields null on
                // error, which leads to "--" everywhere and an empty chart.
                val radar = getRequest("/sleep-radar/selectHeartRateRespiration", params, true, false,
                    CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                    .toParser(ResultBodyDataParser<SleepRadar>(typeOf<SleepRadar>().javaType))
                    .async(this)
                    .tryAwait()
                radar.run {
                    // Only on the first load: sendTime is multiplied by 1000 to get milliseconds,
                    // so 86400 becomes 86,400,000. With no readings, cal keeps its current time.
                    if (date == null) {
                        // sendTime is in seconds
                        cal.setTimeInMillis(this?.sleepRadarBreatheHeartRateReportList?.lastOrNull()?.sendTime?.let { it * 1000 }
                            ?: cal.timeInMillis)
                    }
                    setSleepRadarBrData(this)
                    requireView().medBrDate.text = cal.timeInMillis.toPatternString("yyyy-MM-dd")
                }
            },
            null,
            {
                showProgressDialog(R.string.loading)
            },
            {
                dismissProgressDialog()
            })
    }

    private fun setSleepRadarBrData(sdi: SleepRadar?) {
        requireView().date.text = cal.timeInMillis.toPatternString("yyyy-MM-dd")
        requireView().medBrValue.text = buildSpannedString {
            scale(1.5714285f) {
                // The headline value is the respiration of the last report in the list.
                append((sdi?.sleepRadarBreatheHeartRateReportList?.lastOrNull()?.respiration ?: "--").toString())
            }
            color(aty.forAttrColor(R.attr.text_4)) {
                append(R.string.times_per_min.forString())
            }
        }
        // Each report becomes a HeartRate with a millisecond timestamp and the respiration
        // repeated in all three numeric slots. A missing time becomes 0 and a missing rate becomes
        // 0.0, so gaps are plotted as zero.
        val chartPoints = sdi?.sleepRadarBreatheHeartRateReportList?.map {
            HeartRate(it.sendTime?.let { time -> time * 1000 } ?: 0L, it.respiration?.toDouble() ?: 0.0, it.respiration?.toDouble()
                    ?: 0.0, it.respiration?.toDouble() ?: 0.0)
        }?.toMutableList() ?: mutableListOf()
        fillHeartRateDailyChartData(cal, chartPoints, aty, requireView().medBrChart)
        buildCusText(requireView().minNightBr, (sdi?.respirationMin ?: "--").toString(), "夜间最低", sdi?.isRespMinNormal)
        buildCusText(requireView().avgNightBr, (sdi?.respirationAvg ?: "--").toString(), "夜间平均", sdi?.isRespAvgNormal)
        buildCusText(requireView().maxNightBr, (sdi?.respirationMax ?: "--").toString(), "夜间最高", sdi?.isRespMaxNormal)

        // Both strings are fixed-width digits, so string order matches date order. Next is
        // disabled once cal reaches today.
        requireView().nextDate.isEnabled = cal.toPatternString("yyyyMMdd") < today.toPatternString("yyyyMMdd")
        requireView().nextDate.alpha = if (requireView().nextDate.isEnabled) 1f else .5f

    }

    /**
     * A null or false isNormal draws the value in the error colour; only true keeps the default
     * colour.
     */
    private fun buildCusText(textView: TextView, value: String, subtitle: String, isNormal: Boolean? = true) {
        textView.text = buildSpannedString {
            scale(1.5714285f) {
                if (isNormal == true)
                    append(value)
                else
                    color(R.color.label_error.forColor()) {
                        append(value)
                    }
            }
            // The unit is added without the scale or muted colour that the value and subtitle get.
            append(R.string.times_per_min.forString())
            append('\n')
            color(aty.forAttrColor(R.attr.text_4)) {
                append(subtitle)
            }
        }
    }


    override fun setViewLayout(): Int = R.layout.fragment_med_sleep_br
}
