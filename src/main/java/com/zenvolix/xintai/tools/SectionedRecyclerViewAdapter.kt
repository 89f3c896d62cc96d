/*
 * Flattens sections into one RecyclerView list. Subclasses report the counts and build and bind
 * three kinds of holder. The adapter maps each flat position to a section and an index inside it.
 * RecyclerView calls getItemCount after each change, which rebuilds that map, so getItemViewType
 * and onBindViewHolder read a map in step with the data and pass the section and index on to the
 * subclass.
 */
package com.zenvolix.xintai.tools

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list in sections: each section is a header, its items and, where hasFooterInSection says so,
 * a footer.
 */
abstract class SectionedRecyclerViewAdapter<H : RecyclerView.ViewHolder, VH : RecyclerView.ViewHolder, F : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Section and index in it for each position; HEADER and FOOTER stand for the section's ends.
     */
    private val positions = mutableListOf<Pair<Int, Int>>()

    abstract fun getSectionCount(): Int
    abstract fun getItemCountForSection(section: Int): Int
    abstract fun hasFooterInSection(section: Int): Boolean
    abstract fun onCreateSectionHeaderViewHolder(parent: ViewGroup?, viewType: Int): H
    abstract fun onCreateSectionFooterViewHolder(parent: ViewGroup?, viewType: Int): F?
    abstract fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): VH
    abstract fun onBindSectionHeaderViewHolder(holder: H, section: Int)
    abstract fun onBindSectionFooterViewHolder(holder: F?, section: Int)
    abstract fun onBindItemViewHolder(holder: VH, section: Int, position: Int)

    /**
     * Also rebuilds the position map, so the list follows each notifyDataSetChanged.
     */
    override fun getItemCount(): Int {
        // Cleared and refilled on every call. For example, sections of 2 and 0 items with a footer
        // only in the first give (0,HEADER), (0,0), (0,1), (0,FOOTER), (1,HEADER): five positions.
        positions.clear()
        for (section in 0 until getSectionCount()) {
            positions.add(section to HEADER)
            for (i in 0 until getItemCountForSection(section)) positions.add(section to i)
            if (hasFooterInSection(section)) positions.add(section to FOOTER)
        }
        return positions.size
    }

    /**
     * Works because HEADER and FOOTER are the only negative indexes; item indexes start at 0.
     */
    fun isSectionHeaderOrFooter(position: Int): Boolean = positions[position].second < 0

    override fun getItemViewType(position: Int): Int = when (positions[position].second) {
        HEADER -> TYPE_HEADER
        FOOTER -> TYPE_FOOTER
        else -> TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_HEADER -> onCreateSectionHeaderViewHolder(parent, viewType)
        TYPE_FOOTER -> onCreateSectionFooterViewHolder(parent, viewType)!!
        else -> onCreateItemViewHolder(parent, viewType)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // index is the item's place within its section, not the flat position, so
        // onBindItemViewHolder can use it directly on that section's data.
        val (section, index) = positions[position]
        when (index) {
            HEADER -> onBindSectionHeaderViewHolder(holder as H, section)
            FOOTER -> onBindSectionFooterViewHolder(holder as F, section)
            else -> onBindItemViewHolder(holder as VH, section, index)
        }
    }

    private companion object {
        const val HEADER = -1
        const val FOOTER = -2
        const val TYPE_HEADER = 1
        const val TYPE_ITEM = 2
        const val TYPE_FOOTER = 3
    }
}
