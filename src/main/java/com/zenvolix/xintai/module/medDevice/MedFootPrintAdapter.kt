/*
 * Binds foot-print list items to the item_rv_foot_print_pass row layout; fillContent is empty, so
 * each row shows only what the layout itself defines.
 */
package com.zenvolix.xintai.module.medDevice

import android.content.Context
import com.zenvolix.xintai.R
import com.zenvolix.xintai.entity.FootPrintList
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter

class MedFootPrintAdapter(context: Context) : ListAdapter<FootPrintList>(context) {

    override fun setViewLayout(type: Int): Int {
        return R.layout.item_rv_foot_print_pass
    }

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: FootPrintList) {

    }
}
