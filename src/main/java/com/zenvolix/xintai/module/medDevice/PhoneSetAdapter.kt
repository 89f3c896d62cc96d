/*
 * Lists editable phone numbers, one row per MedPhone; each row's save button passes its position
 * and the typed text to onPhoneSave, and titleShowFlag controls the numbered headings.
 */
package com.zenvolix.xintai.module.medDevice

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.entity.MedPhone
import com.google.android.material.button.MaterialButton
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter

class PhoneSetAdapter(context: Context) : ListAdapter<MedPhone>(context) {

    /**
     * Receives the zero-based row position and the EditText content; while null, tapping save does
     * nothing.
     */
    var onPhoneSave: ((Int, String) -> Unit)? = null

    /**
     * Read only during binding, so a change shows only on rows bound afterwards.
     */
    var titleShowFlag = false

    override fun setViewLayout(type: Int): Int {
        return R.layout.item_rv_med_phone_set
    }

    override fun fillContent(
        holder: BaseRecyclerAdapter.Holder,
        position: Int,
        entity: MedPhone
    ) {
        // The heading number counts from one: position 0 gets suffix 1.
        holder.containerView.findViewById<TextView>(R.id.phoneTitle).text = "号码${position + 1}"
        holder.containerView.findViewById<TextView>(R.id.phoneTitle).visibility = if (titleShowFlag)
            View.VISIBLE else View.GONE

        holder.containerView.findViewById<EditText>(R.id.familyPhone).setText(entity.phone)

        holder.containerView.findViewById<MaterialButton>(R.id.savePhone).setOnClickListener {
            // The text is read at click time, so whatever the user typed is sent, not the bound
            // entity.phone.
            onPhoneSave?.invoke(position, holder.containerView.findViewById<EditText>(R.id.familyPhone).text.toString())

        }

    }
}
