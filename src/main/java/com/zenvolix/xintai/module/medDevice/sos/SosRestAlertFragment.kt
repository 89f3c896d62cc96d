/*
 * Lets the user edit the type 1 time reminders of the SOS device held by the host activity. Each
 * reminder has a start and an end time, and the list holds at most five. initialize loads the
 * device's type 1 reminders into SosRestAdapter. bindEvent wires the adapter's row callbacks to a
 * confirm dialog and to time pickers that write the picked times back into the adapter's items.
 * Save posts the adapter's whole collection, waits for the activity's cmdDelay, shows a toast and
 * pops the fragment.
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
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import java.util.Calendar
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

@Deprecated(message = "暂无该功能")
class SosRestAlertFragment : CommonFragment() {

    /**
     * Cast on first use, so the fragment must be hosted by MedDeviceInfoActivity or this throws a
     * ClassCastException.
     */
    private val aty by lazy {
        supportActivity as MedDeviceInfoActivity
    }
    /**
     * The same Calendar is handed to both the start and the end time pickers.
     */
    private val cal: Calendar = Calendar.getInstance()
    lateinit var sosRestAdapter: SosRestAdapter

    override fun setViewLayout(): Int = R.layout.fragment_sos_rest_alert

    override fun initialize() {
        setAppBarTitle("休息提醒")
        sosRestAdapter = SosRestAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.sosRestRecyclerView).apply {
            adapter = sosRestAdapter
        }
        // Only reminders of type 1 are kept. For example, a list with types 1, 2, 1 shows two
        // rows, and a missing device or list falls back to an empty list on the next line.
        val data = aty.sosDevice?.sosTimeReminderVoList?.filter { it.type == 1 }?.toMutableList()
        sosRestAdapter.setData(data ?: arrayListOf())
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<MaterialButton>(R.id.addAlert).setOnClickListener {
            // A fifth row can still be added while four exist. At five rows, the error toast is
            // shown instead.
            if (sosRestAdapter.itemCount < 5) {
                sosRestAdapter.addData(MedSosDevice.SosTimeReminderVo(type = 1))
            } else {
                showErrorToast(R.string.alert_count_limit5)
            }
        }
        // The row is removed only after the user confirms in the dialog.
        sosRestAdapter.onDelete = { position ->
            newAlertDialog(R.string.confirm_delete_alert, { sosRestAdapter.removeData(position) })
        }
        sosRestAdapter.onSetStartTime = { position ->
            TimePickerDialogFragment.show(parentFragmentManager, cal) { date ->
                val startTime = TimeKit.toPatternString(date.time, "HH:mm")
                sosRestAdapter.getItem(position).startTime = startTime
                // The row is rebound so its TextView shows the new value.
                sosRestAdapter.notifyItemChanged(position)
            }
        }
        sosRestAdapter.onSetEndTime = { position ->
            TimePickerDialogFragment.show(parentFragmentManager, cal) { date ->
                val endTime = TimeKit.toPatternString(date.time, "HH:mm")
                sosRestAdapter.getItem(position).endTime = endTime
                sosRestAdapter.notifyItemChanged(position)
            }
        }
        requireView().findViewById<MaterialButton>(R.id.save).setOnClickListener {
            runTask({
                // The full current list is sent, so rows removed or cleared locally are simply
                // absent from the request.
                val data = hashMapOf<String, Any?>(
                    "deviceId" to aty.sosDevice?.deviceId,
                    "type" to 1,
                    "sosTimeReminderVoList" to sosRestAdapter.collection
                )
                // Sent to the network only; a failed call is not answered from the cache.
                postRequest(
                    "/sos-pager/set/reminders", data, true, false,
                    CacheMode.ONLY_NETWORK
                ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                // The activity's cmdDelay is awaited after the server reply, before the success
                // toast and leaving the screen.
                delay(aty.cmdDelay)
                showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
                pop()
            }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
        }
        requireView().findViewById<MaterialButton>(R.id.clear).setOnClickListener {
            // This only empties the local list; the server sees the change only after Save.
            sosRestAdapter.clearData()
        }
    }

    companion object {
        /**
         * Row clicks are passed out as positions through the nullable callbacks, so a row does
         * nothing until the fragment assigns them.
         */
        class SosRestAdapter(context: Context) :
            ListAdapter<MedSosDevice.SosTimeReminderVo>(context, null) {
            override fun setViewLayout(type: Int): Int = R.layout.item_rv_sos_rest_alert
            var onDelete: ((position: Int) -> Unit)? = null
            var onSetStartTime: ((position: Int) -> Unit)? = null
            var onSetEndTime: ((position: Int) -> Unit)? = null

            override fun fillContent(
                holder: BaseRecyclerAdapter.Holder,
                position: Int,
                entity: MedSosDevice.SosTimeReminderVo
            ) {
                holder.containerView.findViewById<TextView>(R.id.alertStartTime).text =
                    entity.startTime
                holder.containerView.findViewById<TextView>(R.id.alertEndTime).text = entity.endTime
                holder.containerView.findViewById<TextView>(R.id.delete).setOnClickListener {
                    // The position is read when the click happens, so after earlier rows are
                    // removed the callback still gets this row's current index.
                    onDelete?.invoke(holder.bindingAdapterPosition)
                }
                holder.containerView.findViewById<TextView>(R.id.alertStartTime).setOnClickListener {
                    onSetStartTime?.invoke(holder.bindingAdapterPosition)
                }
                holder.containerView.findViewById<TextView>(R.id.alertEndTime).setOnClickListener {
                    onSetEndTime?.invoke(holder.bindingAdapterPosition)
                }
            }

        }
    }

}
