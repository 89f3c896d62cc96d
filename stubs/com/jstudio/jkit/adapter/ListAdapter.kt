// Stand-in for the JKit library (not served here): list-backed RecyclerView adapter.
package com.jstudio.jkit.adapter

import android.content.Context

abstract class ListAdapter<T>(context: Context, collection: List<T>? = null) : BaseRecyclerAdapter(context) {

    /** The shown items; a mutable list handed to the adapter is kept, not copied. */
    var collection: MutableList<T>? = collection?.let { it as? MutableList<T> ?: it.toMutableList() }
        private set

    abstract fun fillContent(holder: Holder, position: Int, entity: T)

    open fun getItem(position: Int): T = collection!![position]

    override fun getItemCount(): Int = collection?.size ?: 0

    override fun onBindViewHolder(holder: Holder, position: Int) = fillContent(holder, position, getItem(position))

    fun setData(list: List<T>?) {
        collection = list?.let { it as? MutableList<T> ?: it.toMutableList() }
        notifyDataSetChanged()
    }

    fun addData(item: T) = addData(listOf(item))

    fun addData(list: List<T>) {
        val items = collection ?: mutableListOf<T>().also { collection = it }
        items.addAll(list)
        notifyItemRangeInserted(items.size - list.size, list.size)
    }

    fun removeData(position: Int) {
        collection?.removeAt(position)
        notifyItemRemoved(position)
    }

    fun clearData() {
        collection?.clear()
        notifyDataSetChanged()
    }
}
