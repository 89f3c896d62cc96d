/*
 * A list adapter for the sport page's measure tiles. It starts with no items (a null list), and
 * every row shows a tile name and a value.
 */
package com.zenvolix.xintai.module.data.sport

import android.content.Context
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.entity.SubModuleItem
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter

/** The sport measure tiles: name and latest value ("--" without a record). */
class SportSummaryXtAdapter(
    context: Context,
    recyclerView: RecyclerView,
    scrollView: NestedScrollView
) : ListAdapter<SubModuleItem>(context, null) {

    init {
        // The list lies inside scrollView and scrolls with it.
        recyclerView.isNestedScrollingEnabled = false
    }

    /**
     * The same row layout as the sport library list, with sportItemTitle and sportItemValue.
     */
    override fun setViewLayout(type: Int): Int = R.layout.item_rv_sport_item

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: SubModuleItem) {
        holder.containerView.findViewById<TextView>(R.id.sportItemTitle).text = entity.itemDict.itemName
        // itemData is null when the member has no record yet. itemDict is read without a null
        // check, so it must always be present.
        holder.containerView.findViewById<TextView>(R.id.sportItemValue).text = entity.itemData?.value ?: "--"
    }
}
