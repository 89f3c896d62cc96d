/*
 * Lets the user pick a time of day and a repeat mode for an SOS alert, and hands the choice back
 * to the opening screen. The starting values come in as arguments and are shown on two wheel
 * pickers, two radio buttons and a row of day check boxes. initialize fills the controls from
 * those arguments, and bindEvent wires listeners so that either "once" or "everyday" or custom
 * days is selected. On save the same three values are read back from the controls and returned
 * under the same keys. Repeat type 1 means once, 2 means every day and 3 means custom days.
 */
package com.zenvolix.xintai.module.medDevice.sos

import android.app.Activity
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.tools.showErrorToast
import com.contrarywind.view.WheelView
import com.jstudio.jkit.ResKit

class SosAddAlertFragment : CommonFragment() {

    /**
     * Expected as "HH:mm", and parsed by initWheelView into the two picker positions.
     */
    private val time by lazy {
        arguments?.getString("arg1")
    }

    /**
     * Is null when there are no arguments. In that case, or for any value other than 1 to 3,
     * initialize changes no radio or check box.
     */
    private val repeatType by lazy {
        arguments?.getInt("arg2")
    }

    /**
     * Holds one character per check box, in layout order, where "1" means ticked.
     */
    private val weekFlags by lazy {
        arguments?.getString("arg3")
    }


    override fun initialize() {
        setAppBarTitle("添加")
        initWheelView()

        when (repeatType) {
            1 -> {
                requireView().findViewById<RadioButton>(R.id.once).isChecked = true
                requireView().findViewById<RadioButton>(R.id.everyday).isChecked = false
                clearCustomOption()
            }
            2 -> {
                requireView().findViewById<RadioButton>(R.id.once).isChecked = false
                requireView().findViewById<RadioButton>(R.id.everyday).isChecked = true
                clearCustomOption()
            }
            3 -> {
                requireView().findViewById<RadioButton>(R.id.once).isChecked = false
                requireView().findViewById<RadioButton>(R.id.everyday).isChecked = false
                // each character of the flag string maps to the check box at the same position
                weekFlags?.apply {
                    var index = 0
                    forEach { s ->
                        (requireView().findViewById<LinearLayout>(R.id.checkBoxLayout)
                            .getChildAt(index) as CheckBox).isChecked = "1" == s.toString()
                        index++
                    }
                }
            }
        }
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        // Picking "once" unchecks "everyday" and clears the custom days, so only one mode stays
        // selected.
        requireView().findViewById<RadioButton>(R.id.once).setOnClickListener {
            requireView().findViewById<RadioButton>(R.id.everyday).isChecked = false
            clearCustomOption()
        }
        requireView().findViewById<RadioButton>(R.id.everyday).setOnClickListener {
            requireView().findViewById<RadioButton>(R.id.once).isChecked = false
            clearCustomOption()
        }
        requireView().findViewById<LinearLayout>(R.id.checkBoxLayout).children
            .forEach {
                // Clicking any day box, whether it ticks or unticks it, moves to custom mode by
                // unchecking both radio buttons.
                it.setOnClickListener {
                    requireView().findViewById<RadioButton>(R.id.once).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.everyday).isChecked = false
                }
            }

        requireView().findViewById<TextView>(R.id.saveSetting).setOnClickListener {
            // The picker index is used directly as the number because both adapters start at 0.
            // For example, items 7 and 5 give "07:05".
            val time = "%02d:%02d".format(
                requireView().findViewById<WheelView>(R.id.hourPicker).currentItem,
                requireView().findViewById<WheelView>(R.id.minutePicker).currentItem
            )
            // If neither radio button is checked, the mode is treated as custom days.
            val repeatType = when {
                requireView().findViewById<RadioButton>(R.id.once).isChecked -> 1
                requireView().findViewById<RadioButton>(R.id.everyday).isChecked -> 2
                else -> 3
            }
            // Builds the flag string in the same child order that initialize reads it. For
            // example, three boxes with only the first ticked give "100".
            val weekFlags = StringBuilder().apply {
                requireView().findViewById<LinearLayout>(R.id.checkBoxLayout).children
                    .forEach {
                        append(if ((it as CheckBox).isChecked) "1" else "0")
                    }
            }.toString()
            // Custom mode with no day ticked is rejected, and the screen stays open.
            if (repeatType == 3 && !weekFlags.contains("1")) {
                showErrorToast(R.string.plz_set_repeat_mode)
                return@setOnClickListener
            }
            // The result keys match the argument keys, so the caller can pass a saved result
            // straight back in to reopen this screen.
            setFragmentResult(
                Activity.RESULT_OK, bundleOf(
                    "arg1" to time,
                    "arg2" to repeatType,
                    "arg3" to weekFlags
                )
            )
            pop()
        }
    }

    /**
     * The day boxes are always read when saving, so they are cleared here to keep stale days out
     * of a once or everyday result.
     */
    private fun clearCustomOption() {
        requireView().findViewById<LinearLayout>(R.id.checkBoxLayout).children.forEach {
            (it as CheckBox).isChecked = false
        }
    }

    private fun initWheelView() {
        // A missing or unparseable part falls back to 12:30. For example, "8:xx" gives hour 8 and
        // minute 30.
        val timeArray = time?.split(":")
        val defaultHour = timeArray?.getOrNull(0)?.toIntOrNull() ?: 12
        val defaultMinute = timeArray?.getOrNull(1)?.toIntOrNull() ?: 30
        requireView().findViewById<WheelView>(R.id.hourPicker).apply {
            setTextSize(20f)
            setTextColorCenter(
                ResKit.forAttrColor(
                    supportActivity,
                    R.attr.colorPrimary
                )
            )
            setItemsVisibleCount(5)
            setAlphaGradient(true)
            // Cyclic scrolling lets the wheel wrap from the last value back to 0.
            setCyclic(true)
            adapter = ArrayWheelAdapter((0..23).toMutableList())
            // The index equals the hour shown because the list starts at 0.
            currentItem = defaultHour
            requestLayout()
        }

        requireView().findViewById<WheelView>(R.id.minutePicker).apply {
            setTextSize(20f)
            setTextColorCenter(
                ResKit.forAttrColor(
                    supportActivity,
                    R.attr.colorPrimary
                )
            )
            setItemsVisibleCount(5)
            setAlphaGradient(true)
            setCyclic(true)
            adapter = ArrayWheelAdapter((0..59).toMutableList())
            currentItem = defaultMinute
            requestLayout()
        }

    }

    override fun setViewLayout(): Int = R.layout.fragment_sos_add_alert
}
