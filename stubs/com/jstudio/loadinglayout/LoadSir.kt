// Stand-in for the LoadingLayout library (not served here): wraps a view or an activity's content so state views can replace it.
package com.jstudio.loadinglayout

import android.app.Activity
import android.view.View
import android.view.ViewGroup

class LoadSir private constructor() {

    /**
     * Puts [target] (a View, or an Activity's content) into a frame in its place and returns the
     * service that swaps state views over it. A tap on a state view calls [onReload].
     */
    fun register(target: Any, onReload: ((View) -> Unit)? = null): LoadService<Any> {
        val view = if (target is Activity) {
            target.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        } else {
            target as View
        }
        return LoadService(view, onReload)
    }

    companion object {
        private val default = LoadSir()

        @JvmStatic
        fun getDefault() = default
    }
}
