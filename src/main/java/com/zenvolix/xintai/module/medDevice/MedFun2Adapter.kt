/*
 * Binds MedDeviceFun items to the function-entrance row layout and shows only each item's title
 * text.
 */
package com.zenvolix.xintai.module.medDevice

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.entity.MedDeviceFun
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter

class MedFun2Adapter(context: Context) : ListAdapter<MedDeviceFun>(context) {

    override fun setViewLayout(type: Int): Int {
        return R.layout.item_rv_function_entrance
    }

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: MedDeviceFun) {
        // The icon view is hidden on every bind, so entity.icon is never shown and each row
        // displays text only.
        UIKit.gone(holder.containerView.findViewById<ImageView>(R.id.entranceIcon))
        holder.containerView.findViewById<TextView>(R.id.entranceName).text = entity.title
    }

}
