/*
 * Overrides only draw, leaving width and line metrics to ImageSpan. It shifts the drawable so its
 * middle meets the middle of the font's ascent-to-descent box.
 */
package com.zenvolix.xintai.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes

/**
 * An image span centred on the text line instead of sitting on the baseline.
 */
class CenterImageSpan(context: Context, @DrawableRes id: Int) : ImageSpan(context, id) {
    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
        top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val drawable = drawable
        val fm = paint.fontMetricsInt
        // With baseline y 100, ascent -30, descent 8 and a drawable 20 high: 100 - 11 - 10 = 79.
        // The image then spans 79 to 99, around the text centre at 89.
        val transY = y + (fm.descent + fm.ascent) / 2 - drawable.bounds.height() / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
