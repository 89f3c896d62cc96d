/*
 * Binds MedDeviceFun items to the x-card function row, loading each item's icon into medFunImg
 * through ImageKit and setting medFunTitle to its title.
 */
package com.zenvolix.xintai.module.medDevice

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.entity.MedDeviceFun
import com.zenvolix.xintai.image.ImageKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter

class MedFun1Adapter(context: Context) : ListAdapter<MedDeviceFun>(context) {

    override fun setViewLayout(type: Int): Int {
        return R.layout.item_rv_x_card_function
    }

    /**
     * Runs on every bind, so a recycled holder always gets a fresh image load and title for its
     * new position.
     */
    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: MedDeviceFun) {
        ImageKit.with(context).load(entity.icon).into(holder.containerView.findViewById<ImageView>(R.id.medFunImg))
        holder.containerView.findViewById<TextView>(R.id.medFunTitle).text = entity.title
    }

}
