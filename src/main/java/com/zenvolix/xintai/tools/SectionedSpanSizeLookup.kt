/*
 * Set on a GridLayoutManager, it asks the adapter's position map about each position. With 3
 * spans, a header fills a row and 4 items take two rows.
 */
package com.zenvolix.xintai.tools

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Section headers and footers take a whole row of the grid; items take one cell.
 */
class SectionedSpanSizeLookup(
    private val adapter: SectionedRecyclerViewAdapter<*, *, *>,
    private val layoutManager: GridLayoutManager
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int =
        if (adapter.isSectionHeaderOrFooter(position)) layoutManager.spanCount else 1
}
