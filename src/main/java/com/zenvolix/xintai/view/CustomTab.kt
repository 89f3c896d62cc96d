/*
 * Builds a vertical LinearLayout with the icon over the title and exposes it as view. A ViewGroup
 * passes isSelected down to its children, so setting it on the container, when built or through
 * setSelected, switches the icon and the title together.
 */
package com.zenvolix.xintai.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A tab of an icon over its title; selecting the view selects both, so state-list art and colours
 * follow.
 */
class CustomTab(context: Context, @DrawableRes icon: Int, @StringRes title: Int, selected: Boolean) {
    val view: View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        addView(ImageView(context).apply { setImageResource(icon) })
        addView(TextView(context).apply { setText(title) })
        isSelected = selected
    }

    companion object {
        fun setSelected(view: View, selected: Boolean) {
            view.isSelected = selected
        }
    }
}
