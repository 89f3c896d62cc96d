/*
 * Shows one day's sleep-radar report for the person chosen in the host SleepRadarSummaryActivity,
 * as a sleep-stage curve, a pie chart and a four-row list. loadSleepRadarData fetches the report
 * and fills every view from it. doExtra calls it with a null date, which lets the server pick the
 * day, and the shown day is then taken from the report's sleepDate. The previous, next and
 * calendar controls change the shared cal field and reload with an explicit date. Tapping a list
 * row opens an explanation screen built from the minutes the adapter holds.
 */
package com.zenvolix.xintai.module.data.sleepRadar

import android.content.Context
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CalendarDialogFragment
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.SleepDurationStatistics
import com.zenvolix.xintai.entity.SleepRadar
import com.zenvolix.xintai.entity.SleepStatisticVo
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.data.sleep.SleepSubModuleExplainActivity
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.addPaddingItemDecoration
import com.zenvolix.xintai.tools.changeTimeToStamp
import com.zenvolix.xintai.tools.forColor
import com.zenvolix.xintai.tools.setSleepDurationPieChartStyle
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.setCompoundDrawable
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import java.util.Calendar
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.android.synthetic.main.fragment_med_sleep_detail.*
import kotlinx.android.synthetic.main.item_rv_sleeping_data.view.*
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class MedSleepDetailFragment : CommonFragment() {
    companion object {
        /**
         * Rows come in a fixed order: total, deep, light and wake, and each entity is a duration
         * in minutes. Row 0 shows hours and minutes. The other rows show their share of
         * totalSleepDuration, truncated to an integer: for example, 90 of 480 gives 18.75, which
         * shows as 18%.
         */
        class MedSleepAdapter(context: Context) : ListAdapter<Int>(context, null) {

            private val titleList = listOf(
                R.string.sleep_total_duration,
                R.string.deep_sleep_ratio,
                R.string.low_sleep_ratio,
                R.string.wake_up_ratio
            )

            /**
             * This is the denominator for the ratio rows and stays 1 until the first load.
             * loadSleepRadarData sets it to the report's total minutes before each setData.
             */
            var totalSleepDuration = 1

            override fun fillContent(holder: Holder, position: Int, entity: Int) {
                holder.containerView.itemTitle.setText(titleList[position])
                // Only rows 0 to 2 get an arrow, which matches the click handler ignoring the wake
                // row.
                holder.containerView.itemData.setCompoundDrawable(
                    end = if (position == 3) null else R.drawable.ic_arrow_right
                )
                if (position == 0) {
                    holder.containerView.itemData.text = "${entity / 60}小时${entity % 60}分钟"
                } else {
                    holder.containerView.itemData.text =
                        "${(entity.toFloat() / totalSleepDuration * 100).toInt()}%"
                }
                // With no total sleep, the grade label is hidden and not updated.
                holder.containerView.itemGrade.isVisible = totalSleepDuration > 0
                if (totalSleepDuration <= 0) return
                val percent = (entity.toFloat() / totalSleepDuration * 100).toInt()
                // grade: -1 too low, 0 normal, 1 too high; the wake-up row has no grade
                when (position) {
                    // Total minutes from 360 to 600 are normal and 0 to 359 are too low. Anything
                    // else, 601 and up or negative, is too high: for example, 420 is normal and
                    // 300 is too low.
                    0 -> {
                        setGrade(
                            holder.containerView.itemGrade,
                            if (entity < 601 && entity >= 360) 0 else if (entity < 361 && entity >= 0) -1 else 1
                        )
                    }
                    // A deep-sleep share of 20 to 60 percent is normal and 0 to 19 is too low.
                    // Anything else is too high: for example, 96 of 480 gives 20, which is normal.
                    1 -> {
                        setGrade(
                            holder.containerView.itemGrade,
                            if (percent < 61 && percent >= 20) 0 else if (percent < 21 && percent >= 0) -1 else 1
                        )
                    }
                    // The light-sleep row has no too-low grade: 0 to 55 percent is normal and
                    // anything else is too high.
                    2 -> {
                        setGrade(
                            holder.containerView.itemGrade,
                            if (percent < 56 && percent >= 0) 0 else 1
                        )
                    }
                }
            }

            /**
             * Each grade gets its own label and color resource, and a grade outside -1 to 1 leaves
             * the view unchanged.
             */
            private fun setGrade(textView: TextView, grade: Int) {
                when (grade) {
                    -1 -> {
                        textView.setText(R.string.too_low)
                        textView.setTextColor(forColor(R.color.label_warning))
                    }
                    0 -> {
                        textView.setText(R.string.normal)
                        textView.setTextColor(forColor(R.color.label_normal))
                    }
                    1 -> {
                        textView.setText(R.string.too_high)
                        textView.setTextColor(forColor(R.color.label_error))
                    }
                }
            }

            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_sleeping_data
            }
        }
    }

    /**
     * The cast throws on first use unless the host activity is a SleepRadarSummaryActivity. That
     * activity supplies the userId and imei for each request.
     */
    private val aty by lazy { getSupportActivity() as SleepRadarSummaryActivity }
    /**
     * This is the only record of the day shown, and it is changed in place by the date buttons,
     * the calendar dialog and a null-date load.
     */
    val cal = Calendar.getInstance()
    /**
     * The next-day button compares against this day to decide whether it can be used.
     */
    private val today = Calendar.getInstance()
    private val minCal = Calendar.getInstance().apply {
        TimeKit.setYear(this, TimeKit.getYear(this) - 5)
    }


    /**
     * The adapter is assigned in initialize, and both the click handler and loadSleepRadarData use
     * it.
     */
    private lateinit var medSleepAdapter: MedSleepAdapter

    override fun setViewLayout(): Int {
        return R.layout.fragment_med_sleep_detail
    }

    override fun initialize() {
        appBarTitle = R.string.sleep
        setSleepDurationPieChartStyle(aty, sleepingDataPieChart)
        medSleepAdapter = MedSleepAdapter(getSupportActivity())
        sleepDataList.adapter = medSleepAdapter
        sleepDataList.addPaddingItemDecoration()
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener {
            getSupportActivity().onBackPressedSupport()
        }
        // cal moves back one day before the request starts, so it has moved even if the request
        // returns nothing.
        previousDate.setOnClickListener {
            cal.add(Calendar.DAY_OF_MONTH, -1)
            loadSleepRadarData(TimeKit.toPatternString(cal, "yyyy-MM-dd"))
        }
        selectedDate.setOnClickListener {
            // The dialog opens on cal's day. The calendar view's month counts from 1, while
            // java.util.Calendar's counts from 0, hence the +1 here and the -1 when a day is
            // picked. The !! throws if no family is selected.
            var dialog = CalendarDialogFragment.newSelectedDateDialog(
                "",
                UserConfigMMKV.selectedFamilyId!!,
                com.haibin.calendarview.Calendar().also {
                    it.year = TimeKit.getYear(cal)
                    it.month = TimeKit.getMonth(cal) + 1
                    it.day = TimeKit.getDayOfMonth(cal)
                }
            ) {
                cal.set(it.year, it.month - 1, it.day)
                loadSleepRadarData(TimeKit.toPatternString(cal, "yyyy-MM-dd"))
            }
            dialog.show(parentFragmentManager, null)
        }
        // After each load, this button is disabled once cal has reached today.
        nextDate.setOnClickListener {
            cal.add(Calendar.DAY_OF_MONTH, 1)
            loadSleepRadarData(TimeKit.toPatternString(cal, "yyyy-MM-dd"))
        }
        // The stored minutes are multiplied by 60. The tapped row's value fills every duration
        // slot after the total: for example, a deep row of 96 with a total of 480 passes 5760 and
        // 28800. The wake row and a zero total open nothing.
        medSleepAdapter.setOnItemClickBlock { _, index, _ ->
            val data = medSleepAdapter.getItem(index) * 60
            val totalData = medSleepAdapter.getItem(0) * 60
            var type = 3
            if (index != 3 && totalData != 0) {
                var statistic = SleepDurationStatistics(
                    null,
                    totalData,
                    data,
                    data,
                    data,
                    data,
                    data,
                    data,
                    data,
                    data,
                    data,
                    data,
                    data,
                    data
                )
                // explain tip type for the tapped row
                type = when (index) {
                    0 -> SleepStatisticVo.TOTAL
                    1 -> SleepStatisticVo.DEEP
                    2 -> SleepStatisticVo.LOW
                    else -> SleepStatisticVo.AWAKE
                }
                SleepSubModuleExplainActivity.showExplain(aty, SleepStatisticVo(type, "", statistic))

            }
        }
    }

    /**
     * With no date, the server chooses which day's report to return.
     */
    override fun doExtra() {
        loadSleepRadarData(null)
    }

    @OptIn(ExperimentalStdlibApi::class)
    fun loadSleepRadarData(date: String?) {
        // A progress dialog is shown around the request block, and the trailing lambda dismisses
        // it.
        runTask({

            // statisticDate is only sent when a date is given; otherwise the server picks the day.
            val map = hashMapOf<String, Any?>()
            map["familyUserId"] = aty.userId
            map["imei"] = aty.imei
            map["uid"] = UserConfigMMKV.user?.uid
            map.apply {
                date?.let {
                    map.put("statisticDate", it)
                }
            }

            // With this cache mode, the network is tried first and a cached reply is read if that
            // fails. tryAwait yields null on failure, so every value below falls back to 0 or
            // empty.
            var data =
                getRequest(
                    "/sleep-radar/selectHeartRateRespiration",
                    map,
                    true,
                    false,
                    CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                ).toParser(ResultBodyDataParser<SleepRadar>(typeOf<SleepRadar>().javaType))
                    .async(this)
                    .tryAwait()
            // cal follows the server's day only on a null-date load, so dates the user picks are
            // not overwritten.
            if (date == null && data != null && data.sleepDate != null) {
                cal.timeInMillis = data.sleepDate!!.changeTimeToStamp("yyyy-MM-dd")
            }
            // The first and last report times bound the curve, and each is 0 when the list is null
            // or empty.
            val startTime =
                data?.sleepRadarReportList?.firstOrNull()?.createTime?.changeTimeToStamp("yyyy-MM-dd HH:mm:ss")
                    ?: 0
            val endTime =
                data?.sleepRadarReportList?.lastOrNull()?.createTime?.changeTimeToStamp("yyyy-MM-dd HH:mm:ss")
                    ?: 0
            // The range stays hidden unless both ends are known, and being invisible keeps its
            // layout space.
            dataPointTime.isInvisible = !(startTime != 0L && endTime != 0L)
            dataPointTime.text =
                TimeKit.toPatternString(startTime, "MM-dd HH:mm:ss") + "~" + TimeKit.toPatternString(
                    endTime,
                    "MM-dd HH:mm:ss"
                )
            // Minutes are split into hours and the remainder: for example, 485 shows as 8 and 5.
            val totalData = (data?.totalSleepDuration ?: 0)
            subModuleData1.text = "${totalData / 60}"
            subModuleData3.text = "${totalData % 60}"
            // one character per report: type 1 -> "1", type 2 -> "0", anything else -> "2"
            val curveStr = StringBuilder()
            // A report list with types 1, 2 and 3 gives the curve string "102".
            data?.sleepRadarReportList?.forEach {
                curveStr.append(
                    when (it.type) {
                        1 -> "1"
                        2 -> "0"
                        else -> "2"
                    }
                )
            }
            chartDaily.setSleepCurve(curveStr.toString(), startTime, endTime)


            selectedDate.text = TimeKit.toPatternString(cal, "yyyy-MM-dd")
            // Both strings are fixed-width digits, so comparing them as strings orders them by
            // day. When cal is today, the button is disabled and dimmed to half opacity.
            nextDate.isEnabled =
                TimeKit.toPatternString(cal, "yyyyMMdd") < TimeKit.toPatternString(today, "yyyyMMdd")
            nextDate.alpha = if (nextDate.isEnabled) 1f else 0.5f


            // The slices are sized by minutes, and their labels give hours and minutes. The colors
            // below follow the same order: deep, light, then wake.
            val entryDeep =
                PieEntry(
                    (data?.deepSleepDuration ?: 0).toFloat(),
                    "深睡：${(data?.deepSleepDuration ?: 0) / 60}小时${(data?.deepSleepDuration ?: 0) % 60}分钟"
                )
            val entryNormal =
                PieEntry(
                    (data?.lightSleepDuration ?: 0).toFloat(),
                    "浅睡：${(data?.lightSleepDuration
                        ?: 0) / 60}小时${(data?.lightSleepDuration ?: 0) % 60}分钟"
                )
            val entryAwake =
                PieEntry(
                    (data?.lengthWakefulness ?: 0).toFloat(),
                    "清醒：${(data?.lengthWakefulness
                        ?: 0) / 60}小时${(data?.lengthWakefulness ?: 0) % 60}分钟"
                )
            val entries = mutableListOf(entryDeep, entryNormal, entryAwake)
            val set = PieDataSet(entries, "")
            set.colors = listOf(
                forColor(R.color.label_1),
                forColor(R.color.label_2),
                forColor(R.color.label_4),
            )
            val pieData = PieData(set)
            pieData.setDrawValues(false)
            sleepingDataPieChart.data = pieData
            // The chart redraws only after it is told its data changed and is invalidated.
            sleepingDataPieChart.notifyDataSetChanged()
            sleepingDataPieChart.invalidate()
            // The total is set before setData so the rows it draws compute their percentages and
            // grades against the new total.
            medSleepAdapter.totalSleepDuration = totalData
            medSleepAdapter.setData(
                mutableListOf(
                    totalData,
                    data?.deepSleepDuration ?: 0,
                    data?.lightSleepDuration ?: 0,
                    data?.lengthWakefulness ?: 0
                )
            )
        }, null, {
            showProgressDialog(R.string.loading)
        }) {
            dismissProgressDialog()
        }
    }
}
