/*
 * Gives the loading layout its empty-list state by returning the layout resource to inflate for
 * it.
 */
package com.zenvolix.xintai.loadsir

import com.jstudio.loadinglayout.Callback
import com.zenvolix.xintai.R

class ListEmptyCallback : Callback() {
    override fun onCreateView(): Int = R.layout.callback_list_empty
}
