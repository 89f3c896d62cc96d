/*
 * Lists workout records through the jkit ListAdapter. Each row inflates the sport item layout and
 * shows the record's sport name and start time as plain text.
 */
package com.zenvolix.xintai.module.home.sport

import android.content.Context
import android.widget.TextView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.entity.SportRecordItem
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter

/** Workouts: sport and start time. */
class SportRecordAdapter(context: Context) : ListAdapter<SportRecordItem>(context, null) {

    override fun setViewLayout(type: Int): Int = R.layout.item_rv_sport_item

    /**
     * Looks up both text views in the row on every bind. startTime is shown exactly as the entity
     * holds it, with no formatting.
     */
    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: SportRecordItem) {
        holder.containerView.findViewById<TextView>(R.id.sportItemTitle).text = entity.sportName
        holder.containerView.findViewById<TextView>(R.id.sportItemValue).text = entity.startTime
    }
}
