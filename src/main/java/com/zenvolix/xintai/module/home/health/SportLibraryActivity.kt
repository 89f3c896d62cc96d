/*
 * The sport library screen with a title bar, opened for a user's uid in "arg1". It holds a nested
 * list adapter that shows each SportLibraryItem's name in the shared sport row layout.
 */
package com.zenvolix.xintai.module.home.health

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.zenvolix.xintai.entity.SportLibraryItem
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

class SportLibraryActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_title_bar

    override fun initialize() {
        setAppBarTitle(R.string.sport_library)
    }

    companion object {
        fun showContentByUid(context: Context, uid: String) {
            // The uid is stored as "arg1", while HealthPlanActivity uses "arg2" for the same
            // purpose.
            context.startActivity(Intent(context, SportLibraryActivity::class.java).putExtra("arg1", uid))
        }

        /** Sports of the library, by name. */
        class Adapter(context: Context) : ListAdapter<SportLibraryItem>(context, null) {
            /**
             * Reuses the sport tile row but fills only sportItemTitle, so sportItemValue keeps
             * whatever the layout defines.
             */
            override fun setViewLayout(type: Int): Int = R.layout.item_rv_sport_item

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: SportLibraryItem) {
                holder.containerView.findViewById<TextView>(R.id.sportItemTitle).text = entity.name
            }
        }
    }
}
