/*
 * Lists alert switches and writes each toggle back into its AlertSwitchConfig item before calling
 * the single listener. This keeps the list holding the switches' current states.
 */
package com.zenvolix.xintai.module.connect

import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.zenvolix.xintai.R
import com.zenvolix.xintai.entity.AlertSwitchConfig
import com.jstudio.jkit.adapter.ListAdapter

/**
 * One switch row per alert; a toggle updates the item and goes to the listener.
 */
class AlertReminderAdapter(context: Context, data: MutableList<AlertSwitchConfig>) :
    ListAdapter<AlertSwitchConfig>(context, data) {

    private var onToggleChanged: ((AlertSwitchConfig, Boolean) -> Unit)? = null

    fun setOnToggleChanged(listener: (config: AlertSwitchConfig, isEnable: Boolean) -> Unit) {
        onToggleChanged = listener
    }

    fun removeData(item: AlertSwitchConfig) {
        // Matches by equals, so the first equal item is removed. An item not in the list, or a
        // null collection, changes nothing.
        val position = collection?.indexOf(item) ?: -1
        if (position >= 0) removeData(position)
    }

    override fun setViewLayout(type: Int): Int = R.layout.item_rv_alert_reminder

    override fun fillContent(holder: Holder, position: Int, entity: AlertSwitchConfig) {
        holder.containerView.findViewById<TextView>(R.id.alertName).setText(entity.name)
        holder.containerView.findViewById<SwitchCompat>(R.id.alertSwitch).apply {
            // Cleared before isChecked is set because a recycled switch still holds the previous
            // row's listener. Setting the state would otherwise write it into another item and
            // report a toggle that the user never made.
            setOnCheckedChangeListener(null)
            isChecked = entity.isEnable
            setOnCheckedChangeListener { _, isChecked ->
                entity.isEnable = isChecked
                // Only the most recently set listener is called. With none set, only the item
                // changes.
                onToggleChanged?.invoke(entity, isChecked)
            }
        }
    }
}
