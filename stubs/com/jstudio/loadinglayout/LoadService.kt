// Stand-in for the LoadingLayout library (not served here): swaps a registered view with state views inside a frame.
package com.jstudio.loadinglayout

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class LoadService<T> internal constructor(private val target: View, private val onReload: ((View) -> Unit)?) {

    /** The frame that took the target's place in its parent; it holds the target and the state views. */
    val loadLayout = FrameLayout(target.context)

    private val stateViews = HashMap<Class<out Callback>, View>()

    init {
        val parent = target.parent as ViewGroup
        val index = parent.indexOfChild(target)
        val params = target.layoutParams
        parent.removeViewAt(index)
        loadLayout.addView(target, FrameLayout.LayoutParams(-1, -1))
        parent.addView(loadLayout, index, params)
    }

    fun showSuccess() {
        show(target)
    }

    fun showCallback(callback: Class<out Callback>) {
        show(stateView(callback))
    }

    fun setCallBack(callback: Class<out Callback>, transport: Transport): LoadService<T> {
        transport.order(target.context, stateView(callback))
        return this
    }

    private fun stateView(callback: Class<out Callback>): View = stateViews.getOrPut(callback) {
        val layout = callback.newInstance().onCreateView()
        LayoutInflater.from(target.context).inflate(layout, loadLayout, false).also { view ->
            onReload?.let { reload -> view.setOnClickListener { reload(it) } }
            view.visibility = View.GONE
            loadLayout.addView(view)
        }
    }

    private fun show(view: View) {
        for (i in 0 until loadLayout.childCount) {
            loadLayout.getChildAt(i).let { it.visibility = if (it === view) View.VISIBLE else View.GONE }
        }
    }
}
