/*
 * Lets the user edit medication reminder times for the SOS device held by the host
 * MedDeviceInfoActivity and send them to the server. On start it fills a list adapter with the
 * device's reminders of type 2. Buttons add a reminder at the current time (up to five), clear the
 * list, or save it. Row taps reach the fragment through the adapter's onDelete and onSetStartTime
 * callbacks, which bindEvent assigns, so the adapter only reports positions and the fragment
 * changes the data. Save posts the whole adapter collection, waits the activity's cmdDelay, shows
 * a toast and pops the fragment.
 */
package com.zenvolix.xintai.module.medDevice.sos

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.common.TimePickerDialogFragment
import com.zenvolix.xintai.entity.MedSosDevice
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.newAlertDialog
import com.zenvolix.xintai.tools.showErrorToast
import com.zenvolix.xintai.tools.showIconToast
import com.google.android.material.button.MaterialButton
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import java.util.Calendar
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.typeOf
import kotlin.reflect.javaType

class SosDrugAlertFragment : CommonFragment() {

    lateinit var sosDrugAdapter: SosDrugAdapter
    /**
     * The same Calendar instance is handed to every time picker opened from this fragment.
     */
    private val cal: Calendar = Calendar.getInstance()

    override fun initialize() {
        setAppBarTitle("服药提醒")
        sosDrugAdapter = SosDrugAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.sosDrugRecyclerView).adapter = sosDrugAdapter
        val sosTimeReminderVoList = aty.sosDevice?.sosTimeReminderVoList
        // A null device or reminder list gives an empty ArrayList, so the adapter always gets a
        // mutable list it can add to and remove from.
        sosDrugAdapter.setData(sosTimeReminderVoList?.filter { it.type == 2 }?.toMutableList() ?: ArrayList())
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<MaterialButton>(R.id.addAlert).setOnClickListener {
            //一天最多5个闹钟。
            if (sosDrugAdapter.itemCount < 5) {
                sosDrugAdapter.addData(
                    MedSosDevice.SosTimeReminderVo(
                        startTime = TimeKit.toPatternString(System.currentTimeMillis(), "HH:mm"),
                        type = 2
                    )
                )
            } else {
                showErrorToast(R.string.alert_count_limit5)
            }
        }
        sosDrugAdapter.onDelete = { position ->
            newAlertDialog(R.string.confirm_delete_alert, {
                // The row is removed only from the confirm action of the dialog.
                sosDrugAdapter.removeData(position)
            })
        }
        sosDrugAdapter.onSetStartTime = { position ->
            TimePickerDialogFragment.show(parentFragmentManager, cal) { date ->
                sosDrugAdapter.getItem(position).startTime =
                    TimeKit.toPatternString(date.time, "HH:mm")
                sosDrugAdapter.notifyItemChanged(position)
            }
        }
        requireView().findViewById<MaterialButton>(R.id.save).setOnClickListener {
            runTask({
                val sosSetRemindersRequest: MutableMap<String, Any?> = HashMap()
                sosSetRemindersRequest["deviceId"] = aty.sosDevice?.deviceId
                sosSetRemindersRequest["type"] = 2
                // The whole current list is sent, including start times edited in the picker and
                // rows added since loading.
                sosSetRemindersRequest["sosTimeReminderVoList"] = sosDrugAdapter.collection
                postRequest(
                    "/sos-pager/set/reminders",
                    sosSetRemindersRequest,
                    true,
                    false,
                    CacheMode.ONLY_NETWORK
                ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                // The wait starts only after the server response has been parsed, so the success
                // toast and pop follow both the request and the delay.
                delay(aty.cmdDelay)
                showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
                pop()
            }, null, {
                // The lambda after null shows a progress dialog, and the last one dismisses it.
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        }
        requireView().findViewById<MaterialButton>(R.id.clear).setOnClickListener {
            // Rows are cleared only in the adapter, and nothing reaches the server until Save is
            // pressed.
            sosDrugAdapter.clearData()
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_sos_drug_alert
    }

    /**
     * The cast runs on first use and throws ClassCastException if the host activity is not a
     * MedDeviceInfoActivity.
     */
    internal val aty by lazy { supportActivity as MedDeviceInfoActivity }

    companion object {
        /**
         * Each row shows a start time with a delete control, and all edits are left to the two
         * callbacks.
         */
        class SosDrugAdapter(context: Context) :
            ListAdapter<MedSosDevice.SosTimeReminderVo>(context, null) {
            var onDelete: ((position: Int) -> Unit)? = null
            var onSetStartTime: ((position: Int) -> Unit)? = null

            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_sos_drug_alert
            }

            override fun fillContent(
                holder: BaseRecyclerAdapter.Holder,
                position: Int,
                entity: MedSosDevice.SosTimeReminderVo
            ) {
                holder.containerView.findViewById<TextView>(R.id.alertStartTime).text =
                    entity.startTime
                holder.containerView.findViewById<TextView>(R.id.delete).setOnClickListener {
                    // bindingAdapterPosition is read at click time, so after earlier rows are
                    // added or removed the callback gets the row's current index.
                    onDelete?.invoke(holder.bindingAdapterPosition)
                }
                holder.containerView.findViewById<TextView>(R.id.alertStartTime).setOnClickListener {
                    onSetStartTime?.invoke(holder.bindingAdapterPosition)
                }
            }

        }
    }
}
