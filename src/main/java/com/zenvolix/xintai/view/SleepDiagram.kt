/*
 * Draws from the state that setSleepCurve stores before invalidating. onDraw shares the width
 * evenly among the curve's characters and draws each as a bar. The bar's colour and height follow
 * its level. start and end are printed as HH:mm under the two ends.
 */
package com.zenvolix.xintai.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.jstudio.jkit.TimeKit

/**
 * A night's sleep as one bar per character of the curve across the width, "0" lowest, "1" higher
 * and anything else highest, with the start and end times beneath.
 */
class SleepDiagram @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val colors = intArrayOf(Color.parseColor("#3F51B5"), Color.parseColor("#7986CB"), Color.parseColor("#FFB74D"))
    private var curve = ""
    private var start = 0L
    private var end = 0L

    fun setSleepCurve(curve: String, start: Long, end: Long) {
        this.curve = curve
        this.start = start
        this.end = end
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.textSize = 12 * resources.displayMetrics.density
        // The bottom 1.5 text heights hold the times; the rest splits into three bands, and a
        // level-n bar rises n+1 bands. For example, height 200 at density 2 gives text 24, chart
        // 164 and band about 54.7. Level 0 is then 54.7 high and level 2 the full 164.
        val chartHeight = height - paint.textSize * 1.5f
        val band = chartHeight / 3
        // coerceAtLeast(1) avoids dividing by zero for an empty curve, which then draws no bars.
        val step = width.toFloat() / curve.length.coerceAtLeast(1)
        curve.forEachIndexed { i, c ->
            val level = when (c) {
                '0' -> 0
                '1' -> 1
                else -> 2
            }
            paint.color = colors[level]
            val top = chartHeight - band * (level + 1)
            canvas.drawRect(i * step, top, (i + 1) * step, chartHeight, paint)
        }
        // A zero for either time skips both labels; the bars are still drawn.
        if (start == 0L || end == 0L) return
        paint.color = Color.GRAY
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText(TimeKit.toPatternString(start, "HH:mm"), 0f, height.toFloat(), paint)
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText(TimeKit.toPatternString(end, "HH:mm"), width.toFloat(), height.toFloat(), paint)
    }
}
