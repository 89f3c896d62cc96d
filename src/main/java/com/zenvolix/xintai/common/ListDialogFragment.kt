/*
 * Builds its list in code as a white ListView, with labels worked out from data once, when the
 * view is made.
 */
package com.zenvolix.xintai.common

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.DialogFragment

/**
 * A list to pick one entry from; a tap hands its position to [onItemSelected] and closes the list.
 * An entry is shown as the text [display] gives for it, else as a string resource when it is an
 * Int, else as its toString().
 */
class ListDialogFragment<T>(
    private val data: MutableList<T>,
    private val onItemSelected: (Int) -> Unit,
    private val display: (T) -> Any?
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A display result counts only when it is already text; otherwise an Int item is read as a
        // string resource id, and anything else, such as 42L, falls back to toString.
        val labels = data.map { item ->
            display(item) as? CharSequence ?: (item as? Int)?.let { getString(it) } ?: item.toString()
        }
        return ListView(requireContext()).apply {
            setBackgroundColor(Color.WHITE)
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, labels)
            setOnItemClickListener { _, _, position, _ ->
                onItemSelected(position)
                // Dismissed after the callback, which therefore runs while the list is still on
                // screen.
                dismiss()
            }
        }
    }
}
