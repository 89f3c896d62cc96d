/*
 * Every picker goes through picker(), which wraps its dialog factory in a PickerDialogFragment so
 * the dialog belongs to the given fragment manager. The factory closes over the caller's inputs
 * and callback, and nothing is put in arguments. okDialog and numberPicker build the wheel
 * pickers, copy() leaves the caller's Calendars unchanged, and cancelling calls no callback.
 */
package com.zenvolix.xintai.common

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

// The pickers the screens open: each shows Android's own picker in a dialog and hands the choice
// to the caller's callback when confirmed.

/** Hosts the dialog that [build] makes, so it lives with the screen's fragment manager. */
class PickerDialogFragment : DialogFragment() {

    var build: ((Context) -> Dialog)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the callback is gone: nothing to pick for.
        if (build == null) dismiss()
    }

    /**
     * The plain fallback dialog only appears for a fragment that onCreate has already dismissed.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        build?.invoke(requireContext()) ?: super.onCreateDialog(savedInstanceState)
}

private fun picker(build: (Context) -> Dialog) = PickerDialogFragment().also { it.build = build }

/**
 * A null Cancel listener just closes the dialog, so onOk runs only on OK.
 */
private fun okDialog(context: Context, title: String?, view: View, onOk: () -> Unit): Dialog =
    AlertDialog.Builder(context)
        .setTitle(title)
        .setView(view)
        .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
        .setNegativeButton(android.R.string.cancel, null)
        .create()

private fun numberPicker(context: Context, min: Int, max: Int, value: Int, labels: List<String>? = null) =
    NumberPicker(context).apply {
        minValue = min
        maxValue = max
        displayedValues = labels?.toTypedArray()
        this.value = value
        // Set after the range because setting minValue or maxValue can turn wrapping back on; the
        // wheel then stops at its first and last entries.
        wrapSelectorWheel = false
    }

/**
 * Calendar is mutable, so results are built on a clone and the caller's instance keeps its fields.
 */
private fun Calendar.copy() = clone() as Calendar

/** Picks a value from [min] to [max] in steps of [interval] (whole numbers when [isInt]), shown with [unit]. */
object RulerDialogFragment {
    fun show(
        fragmentManager: FragmentManager, title: String, unit: String, min: Float, max: Float, current: Float,
        interval: Float, divideNum: Int, isInt: Boolean, onResult: (Float) -> Unit
    ) {
        // A whole-number ruler steps by at least 1.
        val step = if (isInt) interval.roundToInt().coerceAtLeast(1).toFloat() else interval
        // The count rounds span over step: min 30, max 200 and step 0.5 give 341 values from 30.0
        // to 200.0; min 0, max 10 and step 3 give 0, 3, 6, 9, so the last value can fall short of
        // max.
        val values = List(((max - min) / step).roundToInt() + 1) { min + it * step }
        // A step below 1 keeps one decimal, as in 65.5kg; any other step gives whole labels, as in
        // 65kg.
        val labels = values.map { (if (step < 1) "%.1f%s" else "%.0f%s").format(it, unit) }
        // current goes to the nearest index and is clamped: with min 30 and step 0.5, current 65.2
        // gives 70.4, so index 70 (65.0), and current 500 gives the last entry.
        val start = ((current - min) / step).roundToInt().coerceIn(values.indices)
        picker { context ->
            val ruler = numberPicker(context, 0, values.size - 1, start, labels)
            // The wheel's value is an index, so the callback gets the value stored at that index.
            okDialog(context, title, ruler) { onResult(values[ruler.value]) }
        }.show(fragmentManager, null)
    }
}

/** Picks a time of day (24-hour); the result is [initial] with the picked hour and minute. */
object TimePickerDialogFragment {
    /**
     * The default initial is taken at call time; the result keeps its date, seconds and
     * milliseconds and replaces only the hour and minute.
     */
    fun show(fragmentManager: FragmentManager, initial: Calendar = Calendar.getInstance(), onPicked: (Calendar) -> Unit) {
        picker { context ->
            TimePickerDialog(context, { _, hour, minute ->
                onPicked(initial.copy().apply {
                    set(Calendar.HOUR_OF_DAY, hour)
                    set(Calendar.MINUTE, minute)
                })
            }, initial.get(Calendar.HOUR_OF_DAY), initial.get(Calendar.MINUTE), true)
        }.show(fragmentManager, null)
    }
}

/** Picks a day not before [min]. */
object DatePickerDialogFragment {
    /**
     * The picked day keeps current's time of day, and only a lower bound is put on the picker.
     */
    fun show(fragmentManager: FragmentManager, current: Calendar, min: Calendar, onPicked: (Calendar) -> Unit) {
        picker { context ->
            DatePickerDialog(context, { _, year, month, day ->
                onPicked(current.copy().apply { set(year, month, day) })
            }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH)).apply {
                datePicker.minDate = min.timeInMillis
            }
        }.show(fragmentManager, null)
    }
}

/** Picks a day between [min] and [max], then a time of day. */
object DateTimePickerDialogFragment {
    fun show(fragmentManager: FragmentManager, current: Calendar, min: Calendar, max: Calendar, onPicked: (Date) -> Unit) {
        picker { context ->
            DatePickerDialog(context, { _, year, month, day ->
                val picked = current.copy().apply { set(year, month, day) }
                // The time dialog opens only after a date is confirmed and is shown directly,
                // outside the fragment; cancelling it calls nothing.
                TimePickerDialog(context, { _, hour, minute ->
                    picked.set(Calendar.HOUR_OF_DAY, hour)
                    picked.set(Calendar.MINUTE, minute)
                    onPicked(picked.time)
                }, current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE), true).show()
            }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH)).apply {
                // min and max limit only the date picker; the time dialog, which starts at
                // current's time, has no limits.
                datePicker.minDate = min.timeInMillis
                datePicker.maxDate = max.timeInMillis
            }
        }.show(fragmentManager, null)
    }
}

/** Picks a year and month between [min] and [max]; the result is the month's first day, kept within them. */
object MonthPickerDialogFragment {
    fun show(fragmentManager: FragmentManager, current: Calendar, min: Calendar, max: Calendar, onPicked: (Date) -> Unit) {
        picker { context ->
            val year = numberPicker(context, min.get(Calendar.YEAR), max.get(Calendar.YEAR), current.get(Calendar.YEAR))
            val month = numberPicker(context, 1, 12, current.get(Calendar.MONTH) + 1)
            val pickers = LinearLayout(context).apply {
                gravity = android.view.Gravity.CENTER
                addView(year)
                addView(month)
            }
            okDialog(context, null, pickers) {
                val picked = Calendar.getInstance().apply {
                    // clear() zeroes every field, so the result is midnight on the 1st;
                    // month.value - 1 converts to Calendar's 0-based months.
                    clear()
                    set(year.value, month.value - 1, 1)
                }
                // With min on the 15th of month 3, picking month 1 of that year gives its 1st,
                // which is replaced by min's exact instant.
                onPicked(Date(picked.timeInMillis.coerceIn(min.timeInMillis, max.timeInMillis)))
            }
        }.show(fragmentManager, null)
    }
}

/** Picks a distance in metres, 100 to 5000 in steps of 100. */
object DistancePickerDialogFragment {
    fun show(fragmentManager: FragmentManager, current: Int, onPicked: (Int) -> Unit) {
        val values = (100..5000 step 100).toList()
        // current rounds up to the next listed distance: 250 gives index 2 (300), 0 gives index 0
        // (100), and 9000 finds nothing and falls back to 5000.
        val start = values.indexOfFirst { it >= current }.takeIf { it >= 0 } ?: values.lastIndex
        picker { context ->
            val distance = numberPicker(context, 0, values.size - 1, start, values.map { "$it m" })
            okDialog(context, null, distance) { onPicked(values[distance.value]) }
        }.show(fragmentManager, null)
    }
}

/** Picks a day; months of [com.haibin.calendarview.Calendar] count from 1. */
object CalendarDialogFragment {
    /**
     * Returns the fragment without showing it; the caller shows it.
     */
    fun newSelectedDateDialog(
        title: String, familyUserId: String, selected: com.haibin.calendarview.Calendar,
        onSelected: (com.haibin.calendarview.Calendar) -> Unit
    ): DialogFragment = picker { context ->
        DatePickerDialog(context, { _, year, month, day ->
            onSelected(com.haibin.calendarview.Calendar().also {
                it.year = year
                // DatePickerDialog months run 0 to 11, so 1 is added here and 1 was taken off the
                // initial month; only year, month and day are set on the result.
                it.month = month + 1
                it.day = day
            })
        }, selected.year, selected.month - 1, selected.day).apply {
            if (title.isNotEmpty()) setTitle(title)
        }
    }
}
