/*
 * A list adapter for articles whose row layout is chosen by the caller, so one adapter serves
 * several article lists.
 */
package com.zenvolix.xintai.module.home.main

import android.content.Context
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.zenvolix.xintai.R
import com.zenvolix.xintai.entity.ArticleItem
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter

/**
 * Article rows in the given layout, each showing its title.
 */
class ArticleAdapter(
    list: List<ArticleItem>?,
    context: Context,
    @LayoutRes private val layout: Int
) : ListAdapter<ArticleItem>(context, list) {

    override fun setViewLayout(type: Int): Int = layout

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: ArticleItem) {
        // The ?. lets a layout without articleTitle be used; its rows then show no title instead
        // of throwing.
        holder.containerView.findViewById<TextView>(R.id.articleTitle)?.text = entity.title
    }
}
