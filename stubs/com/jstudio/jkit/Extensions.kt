// Stand-in for the JKit library (not served here): top-level extensions for views, numbers, text views, calendars and theme colours.
package com.jstudio.jkit

import android.content.Context
import android.view.View
import android.widget.TextView
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun Int?.isNullOrZero(): Boolean = this == null || this == 0

/** Rounds half up to [scale] places and drops trailing zeros: 19.90 gives "19.9". */
fun Float.round(scale: Int): String =
    BigDecimal(toString()).setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

/** Sets the compound drawables (start, top, end, bottom) from drawable ids; null leaves a side empty. */
fun TextView.setCompoundDrawable(start: Int? = null, top: Int? = null, end: Int? = null, bottom: Int? = null) =
    setCompoundDrawablesRelativeWithIntrinsicBounds(start ?: 0, top ?: 0, end ?: 0, bottom ?: 0)

fun Calendar.toPatternString(pattern: String): String = TimeKit.toPatternString(this, pattern)

fun Context.forAttrColor(attr: Int): Int = ResKit.forAttrColor(this, attr)

var Calendar.year: Int
    get() = get(Calendar.YEAR)
    set(value) = set(Calendar.YEAR, value)
