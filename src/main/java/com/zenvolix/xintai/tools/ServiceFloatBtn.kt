/*
 * Keeps at most one floating button. show removes any earlier one and then adds a fresh ImageView
 * to the activity's content FrameLayout. hide detaches it and forgets it.
 */
package com.zenvolix.xintai.tools

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.ys.health.wxapi.WeChatHelper

/**
 * A round customer-service button floating over the bottom end of the screen; a tap opens the
 * service chat in WeChat.
 */
object ServiceFloatBtn {
    private var button: ImageView? = null

    fun show(activity: Activity) {
        hide()
        // 56dp in pixels: at density 2 this is 112 px, with 56 px margins at the sides and top and
        // 224 px at the bottom.
        val size = (56 * activity.resources.displayMetrics.density).toInt()
        button = ImageView(activity).apply {
            setImageResource(android.R.drawable.sym_action_chat)
            setOnClickListener { WeChatHelper.toMedHandService() }
        }
        activity.findViewById<FrameLayout>(android.R.id.content).addView(
            button, FrameLayout.LayoutParams(size, size, Gravity.END or Gravity.BOTTOM).apply { setMargins(size / 2, size / 2, size / 2, size * 2) }
        )
    }

    fun hide() {
        button?.let { (it.parent as? ViewGroup)?.removeView(it) }
        button = null
    }
}
