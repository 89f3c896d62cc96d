// Stand-in for the JKit library (not served here): RecyclerView adapter base that inflates rows and reports item clicks.
package com.jstudio.jkit.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

abstract class BaseRecyclerAdapter(val context: Context) : RecyclerView.Adapter<BaseRecyclerAdapter.Holder>() {

    /** Called with the clicked row view, its adapter position and item id. */
    var onItemClickBlock: ((view: View, position: Int, id: Long) -> Unit)? = null

    @JvmName("setItemClickBlock")
    fun setOnItemClickBlock(block: (view: View, position: Int, id: Long) -> Unit) {
        onItemClickBlock = block
    }

    /** Row layout for a view type. */
    abstract fun setViewLayout(type: Int): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(context).inflate(setViewLayout(viewType), parent, false), viewType)
        holder.itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClickBlock?.invoke(it, position, getItemId(position))
        }
        return holder
    }

    /** A row; `containerView` is the row view, so synthetic view ids resolve on it. */
    class Holder(override val containerView: View, @Suppress("UNUSED_PARAMETER") viewType: Int) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
