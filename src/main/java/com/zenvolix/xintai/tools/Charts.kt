/*
 * Configures and fills MPAndroidChart charts for daily readings and a sleep ring. The style
 * functions only set chart options. fillHeartRateDailyChartData installs an x-axis formatter and
 * new data on each call. Its x values are minutes relative to the day's midnight, and the
 * formatter turns them back into clock times.
 */
package com.zenvolix.xintai.tools

import android.content.Context
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.jstudio.jkit.TimeKit
import com.zenvolix.xintai.R
import com.zenvolix.xintai.entity.HeartRate
import java.util.Calendar

/**
 * A day's line of readings: time of day along the bottom, values on the right axis (formatted by
 * yAxisFormatter when given), no legend or description.
 */
fun setHeartRateDailyChartStyle(context: Context, chart: LineChart, yAxisFormatter: ValueFormatter?) {
    chart.description.isEnabled = false
    chart.legend.isEnabled = false
    chart.setNoDataText(context.getString(R.string.list_empty))
    // Zooming is off on both axes.
    chart.isScaleEnabled = false
    chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
    chart.xAxis.setDrawGridLines(false)
    chart.axisLeft.isEnabled = false
    // Without a formatter the right axis keeps its default labels.
    yAxisFormatter?.let { chart.axisRight.valueFormatter = it }
}

/**
 * Plots the readings of the day as minutes from its midnight (the evening before is negative);
 * each point carries its HeartRate as data.
 */
fun fillHeartRateDailyChartData(day: Calendar, data: MutableList<HeartRate>, context: Context, chart: LineChart) {
    // A copy is changed so the caller's Calendar keeps its time. Midnight is taken in that
    // Calendar's own time zone.
    val midnight = (day.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    chart.xAxis.valueFormatter = object : ValueFormatter() {
        // Turns an x value back into a clock time; for example, 90 gives midnight plus 90 minutes,
        // "01:30", and -30 gives "23:30" of the evening before. Fractional minutes are truncated.
        override fun getAxisLabel(value: Float, axis: AxisBase?): String =
            TimeKit.toPatternString(midnight + value.toLong() * 60_000, "HH:mm")
    }
    // The formatter is set before the empty check, so an empty day still replaces the old one.
    // clear drops the old data, and the chart then shows its no-data text.
    if (data.isEmpty()) {
        chart.clear()
        return
    }
    // x is minutes as a float, so a reading 2 h 15 min after midnight gives 135; y is avgValue.
    // Entries keep the list's order, and MPAndroidChart expects them sorted by x, so the data
    // should come in time order. Each HeartRate is attached as entry data so a selected point can
    // be read back.
    val entries = data.map { Entry((it.time - midnight) / 60_000f, it.avgValue.toFloat(), it) }
    // An empty label is enough because the style function turns the legend off.
    val set = LineDataSet(entries, "").apply {
        color = ContextCompat.getColor(context, R.color.theme)
        setDrawCircles(false)
        setDrawValues(false)
    }
    chart.data = LineData(set)
    // notifyDataSetChanged recomputes the axis ranges from the new data, and invalidate redraws
    // the chart.
    chart.notifyDataSetChanged()
    chart.invalidate()
}

/**
 * A ring without labels, legend or description; the caller gives the slices and their colours.
 */
fun setSleepDurationPieChartStyle(context: Context, chart: PieChart) {
    chart.description.isEnabled = false
    chart.legend.isEnabled = false
    chart.setNoDataText(context.getString(R.string.list_empty))
    chart.isDrawHoleEnabled = true
    chart.setDrawEntryLabels(false)
    chart.isRotationEnabled = false
}
