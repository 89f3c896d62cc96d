/*
 * Sizes itself to its first child and lays the menu children in a row just past its right edge,
 * out of sight. A swipe scrolls the whole group, keeping scrollX between 0 and menuWidth, which
 * onMeasure adds up. Children get touches until a horizontal move passes the touch slop; after
 * that onTouchEvent owns the gesture.
 */
package com.zenvolix.xintai.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.abs

/**
 * A list row: the first child is the content, the others form a menu to its right that a swipe to
 * the left reveals. On release it snaps open past half the menu's width, otherwise shut.
 */
class SwipeMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var menuWidth = 0
    private var downX = 0f
    private var lastX = 0f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val content = getChildAt(0)
        measureChild(content, widthMeasureSpec, heightMeasureSpec)
        val height = content.measuredHeight
        menuWidth = 0
        for (i in 1 until childCount) {
            val menu = getChildAt(i)
            // Each menu child is measured at its own unconstrained width and forced to the
            // content's height.
            menu.measure(
                getChildMeasureSpec(MeasureSpec.UNSPECIFIED, 0, menu.layoutParams.width),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
            menuWidth += menu.measuredWidth
        }
        setMeasuredDimension(resolveSize(content.measuredWidth, widthMeasureSpec), height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        getChildAt(0).layout(0, 0, width, height)
        var left = width
        for (i in 1 until childCount) {
            val menu = getChildAt(i)
            menu.layout(left, 0, left + menu.measuredWidth, height)
            left += menu.measuredWidth
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = ev.x
            lastX = ev.x
        }
        // Only horizontal travel from the down point counts, so vertical list scrolls pass
        // through. Setting lastX on down makes the first drag step start from the finger's start
        // point.
        return ev.actionMasked == MotionEvent.ACTION_MOVE && abs(ev.x - downX) > touchSlop
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Once dragging, the parent is told not to take the gesture for its own scrolling.
                parent?.requestDisallowInterceptTouchEvent(true)
                // A left move makes lastX - x positive and reveals the menu. With menuWidth 200,
                // scrollX 150 and an 80 px move left, the result clamps to 200.
                scrollTo((scrollX + (lastX - event.x).toInt()).coerceIn(0, menuWidth), 0)
                lastX = event.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                scrollTo(if (scrollX > menuWidth / 2) menuWidth else 0, 0)
        }
        return true
    }

    /**
     * Shuts the menu at once, without animation.
     */
    fun quickClose() {
        scrollTo(0, 0)
    }
}
