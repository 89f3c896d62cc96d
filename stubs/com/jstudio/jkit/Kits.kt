// Stand-in for the JKit library (not served here): helper objects for files, intents, JSON, logs, resources, strings, time, toasts and views.
package com.jstudio.jkit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object FileKit {
    /** Copies the content behind [uri] into [file], replacing it. */
    fun copyFileFromUri(context: Context, uri: Uri, file: File) {
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
    }
}

object IntentKit {
    fun start(context: Context, cls: Class<*>) {
        val intent = Intent(context, cls)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

object JsonKit {
    private val gson = Gson()

    fun getInstance(): Gson = gson

    fun parseToJson(any: Any?): String = gson.toJson(any)
}

object LogKit {
    fun d(tag: String, msg: String) = Log.d(tag, msg)

    fun i(tag: String, msg: String) = Log.i(tag, msg)

    fun w(tag: String, msg: String) = Log.w(tag, msg)
}

object ResKit {
    /** The colour a theme attribute points at. */
    @JvmName("forAttrColorOf")
    fun forAttrColor(context: Context, attr: Int): Int {
        val array = context.obtainStyledAttributes(intArrayOf(attr))
        return array.getColor(0, 0).also { array.recycle() }
    }

    fun Context.forAttrColor(attr: Int): Int = forAttrColor(this, attr)
}

object StringKit {
    /** Joins the non-empty parts with [separator]. */
    fun combineString(separator: String, vararg parts: String?): String =
        parts.filterNot { it.isNullOrEmpty() }.joinToString(separator)
}

object TimeKit {
    @JvmName("toPatternStringOf")
    fun toPatternString(calendar: Calendar, pattern: String): String = toPatternString(calendar.time, pattern)

    @JvmName("toPatternStringOf")
    fun toPatternString(millis: Long, pattern: String): String = toPatternString(Date(millis), pattern)

    fun toPatternString(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    @JvmName("getYearOf")
    fun getYear(calendar: Calendar): Int = calendar.get(Calendar.YEAR)

    /** Month 0-11, as in [Calendar.MONTH]. */
    @JvmName("getMonthOf")
    fun getMonth(calendar: Calendar): Int = calendar.get(Calendar.MONTH)

    @JvmName("getDayOfMonthOf")
    fun getDayOfMonth(calendar: Calendar): Int = calendar.get(Calendar.DAY_OF_MONTH)

    @JvmName("setYearOf")
    fun setYear(calendar: Calendar, year: Int) = calendar.set(Calendar.YEAR, year)

    fun isSameDay(a: Calendar, b: Calendar): Boolean =
        getYear(a) == getYear(b) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    fun Calendar.toPatternString(pattern: String): String = toPatternString(this, pattern)

    fun Long.toPatternString(pattern: String): String = toPatternString(this, pattern)

    fun Calendar.getYear(): Int = getYear(this)

    fun Calendar.getMonth(): Int = getMonth(this)

    fun Calendar.getDayOfMonth(): Int = getDayOfMonth(this)

    fun Calendar.setYear(year: Int) = setYear(this, year)
}

object ToastKit {
    /** The running application, which needs no setup call. */
    private val app: Context
        get() = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

    fun show(resId: Int) {
        show(app.getString(resId))
    }

    fun show(text: String) {
        Toast.makeText(app, text, Toast.LENGTH_SHORT).show()
    }
}

object UIKit {
    fun gone(view: View) = view.gone()

    fun visible(view: View) = view.visible()

    fun invisible(view: View) = view.invisible()
}
