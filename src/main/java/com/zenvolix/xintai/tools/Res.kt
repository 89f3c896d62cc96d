/*
 * Reaches the app's strings, colours and toasts through CommonApp.obtain(), so callers need no
 * Context, and parses dates. Each top-level function has an extension twin on Int or String that
 * forwards to it. On the JVM both would be the same static method with the same parameters, so
 * @JvmName gives each twin its own name.
 */
package com.zenvolix.xintai.tools

import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zenvolix.xintai.common.CommonApp
import java.text.SimpleDateFormat
import java.util.Locale

fun forString(@StringRes id: Int): String = CommonApp.obtain().getString(id)

@JvmName("forStringOf")
fun Int.forString(): String = forString(this)

fun forColor(@ColorRes id: Int): Int = ContextCompat.getColor(CommonApp.obtain(), id)

@JvmName("forColorOf")
fun Int.forColor(): Int = forColor(this)

/**
 * A short toast of the text; the icon is not shown, as plain toasts carry no picture.
 */
fun showIconToast(@StringRes text: Int, @DrawableRes icon: Int) {
    Toast.makeText(CommonApp.obtain(), text, Toast.LENGTH_SHORT).show()
}

fun showErrorToast(@StringRes id: Int) {
    showErrorToast(forString(id))
}

fun showErrorToast(message: String) {
    Toast.makeText(CommonApp.obtain(), message, Toast.LENGTH_SHORT).show()
}

/**
 * Milliseconds of the time written in the pattern; 0 when it does not parse.
 */
fun changeTimeToStamp(time: String, pattern: String): Long {
    // A parse exception, a bad pattern or a null from parse tripping the !! all end in 0. So 0
    // cannot tell a failure from the epoch itself.
    return runCatching { SimpleDateFormat(pattern, Locale.getDefault()).parse(time)!!.time }.getOrDefault(0L)
}

@JvmName("changeTimeToStampOf")
fun String.changeTimeToStamp(pattern: String): Long = changeTimeToStamp(this, pattern)
