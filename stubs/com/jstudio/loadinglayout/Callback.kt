// Stand-in for the LoadingLayout library (not served here): a state view (loading, empty, error) shown in place of a target.
package com.jstudio.loadinglayout

import android.content.Context
import android.view.View

abstract class Callback {
    /** The layout of this state's view. */
    abstract fun onCreateView(): Int
}

/** Gets a created state view to fill in, e.g. `setCallBack(ListEmptyCallback::class.java) { context, view -> ... }`. */
fun interface Transport {
    fun order(context: Context, view: View)
}
