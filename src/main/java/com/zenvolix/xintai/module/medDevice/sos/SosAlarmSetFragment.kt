/*
 * Lists the host device's reminders of type 8 as alarm rows and lets the user add, delete and
 * toggle them. Each change posts the full type-8 list, as it should look afterwards, to
 * /sos-pager/set/reminders. Add and delete change the adapter only after the request succeeds; the
 * switch edits its item before sending. SosAlarmAdapter draws the rows and reports deletes and
 * switch flips through two callbacks that bindEvent wires up, so initialize must create the
 * adapter first. New alarms come back from SosAddAlertFragment through onFragmentResult.
 */
package com.zenvolix.xintai.module.medDevice.sos

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.MedSosDevice
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.addPaddingItemDecoration
import com.zenvolix.xintai.tools.newAlertDialog
import com.zenvolix.xintai.tools.showErrorToast
import com.zenvolix.xintai.tools.showIconToast
import com.zenvolix.xintai.view.SwipeMenuLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.typeOf
import kotlin.reflect.javaType

class SosAlarmSetFragment : CommonFragment() {
    /**
     * Cast on first use, so the fragment must be hosted by MedDeviceInfoActivity or the first
     * access throws ClassCastException.
     */
    val aty by lazy { supportActivity as MedDeviceInfoActivity }

    override fun initialize() {
        setAppBarTitle("闹钟设置")
        sosAlarmAdapter = SosAlarmAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.sosAlarmRecyclerView).adapter = sosAlarmAdapter
        addPaddingItemDecoration(requireView().findViewById<RecyclerView>(R.id.sosAlarmRecyclerView))
        // Only reminders with type 8 are shown and later sent back. If sosDevice or its list is
        // null, the adapter gets null.
        sosAlarmAdapter.setData(aty.sosDevice?.sosTimeReminderVoList?.filter { it.type == 8 }?.toMutableList())
    }

    override fun bindEvent() {
        // 返回按钮
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        // 新增闹钟
        requireView().findViewById<MaterialButton>(R.id.addAlert).setOnClickListener {
            // Caps the list at 20 rows, so the 20th alarm is the last one that can be added.
            if (sosAlarmAdapter.itemCount >= 20) {
                showErrorToast(R.string.max_alarm_count20)
            } else {
                // The new alarm arrives in onFragmentResult, which acts on any RESULT_OK with data
                // and does not compare this request code.
                startForResult(SosAddAlertFragment(), 12312)
            }
        }
        // 删除闹钟
        sosAlarmAdapter.onDelete = { swipeMenuLayout, pos ->
            swipeMenuLayout.quickClose()
            newAlertDialog(R.string.confirm_delete_alert, {
                // The request sends the list without the row at pos. The row is removed locally
                // only after the await succeeds, so a failed request leaves the list as it was.
                // For example, with three alarms and pos 1, items 0 and 2 are sent.
                runTask(this, {
                    postRequest(
                        "/sos-pager/set/reminders",
                        hashMapOf<String, Any?>(
                            "deviceId" to aty.sosDevice?.deviceId,
                            "type" to 8,
                            "sosTimeReminderVoList" to sosAlarmAdapter.collection?.filterIndexed { index, _ -> index != pos }
                        ),
                        true,
                        false,
                        CacheMode.ONLY_NETWORK
                    ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                    showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
                    sosAlarmAdapter.removeData(pos)
                }, null, {
                    showProgressDialog(R.string.operating)
                }, {
                    dismissProgressDialog()
                })
            })
        }
        // 开关
        sosAlarmAdapter.onSwitchChange = { pos, isChecked ->
            val item = sosAlarmAdapter.getItem(pos)
            item.switchStatus = if (isChecked) 1 else 0
            runTask(this, {
                postRequest(
                    "/sos-pager/set/reminders",
                    hashMapOf<String, Any?>(
                        "deviceId" to aty.sosDevice?.deviceId,
                        "type" to 8,
                        "sosTimeReminderVoList" to sosAlarmAdapter.collection
                    ),
                    true,
                    false,
                    CacheMode.ONLY_NETWORK
                ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                // Waits the host's command delay before confirming, as adding does; delete does
                // not wait.
                delay(aty.cmdDelay)
                showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
            }, null, {
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        }
    }

    /**
     * Assigned in initialize; bindEvent and onFragmentResult read it and would throw if it were
     * not yet set.
     */
    lateinit var sosAlarmAdapter: SosAlarmAdapter
    override fun setViewLayout(): Int {
        return R.layout.fragment_sos_alarm_set
    }

    companion object {
        /**
         * Starts with null data; rows arrive through setData, addData and removeData from the
         * fragment.
         */
        class SosAlarmAdapter(context: Context) : ListAdapter<MedSosDevice.SosTimeReminderVo>(context, null) {
            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: MedSosDevice.SosTimeReminderVo) {
                holder.containerView.findViewById<TextView>(R.id.sosGetupTime).text = entity.startTime
                when (entity.repeatType) {
                    1 -> {
                        // 1 一次性提醒
                        holder.containerView.findViewById<TextView>(R.id.sosGetupRepeat).setText(R.string.once)
                    }

                    2 -> {
                        // 2:每天
                        holder.containerView.findViewById<TextView>(R.id.sosGetupRepeat).setText(R.string.everyday)
                    }

                    3 -> {
                        // 3 每周
                        holder.containerView.findViewById<TextView>(R.id.sosGetupRepeat)
                            .apply {
                                // weeks is read one character per day, index 0 being 日. For
                                // example, "0100010" gives "一、五". A null weeks shows an empty
                                // text, and a string shorter than seven characters throws.
                                text = weekList.filterIndexed { i, _ -> entity.weeks?.get(i) == '1' }.joinToString("、")
                            }
                    }

                }

                holder.containerView.findViewById<ImageView>(R.id.delete).setOnClickListener {
                    // bindingAdapterPosition is read at click time, so it gives the row's current
                    // index even after earlier rows were removed.
                    onDelete?.invoke(
                        holder.containerView.findViewById(R.id.swipeMenuLayout),
                        holder.bindingAdapterPosition
                    )
                }
                // The previous row's listener is removed before the checked state is applied, so
                // rebinding a recycled row sends nothing.
                holder.containerView.findViewById<SwitchMaterial>(R.id.sosGetupSwitch).also {
                    it.setOnCheckedChangeListener(null)
                    it.isChecked = entity.switchStatus == 1
                }.setOnCheckedChangeListener { _, isChecked ->
                    onSwitchChange?.invoke(holder.bindingAdapterPosition, isChecked)
                }
            }
            /**
             * Order must match the character positions in weeks.
             */
            private val weekList = listOf("日", "一", "二", "三", "四", "五", "六")

            /**
             * Receives the row index and the new checked state.
             */
            var onSwitchChange: ((Int, Boolean) -> Unit)? = null
            /**
             * Receives the row's swipe layout, so the handler can close it, and the row index.
             */
            var onDelete: ((SwipeMenuLayout, Int) -> Unit)? = null

            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_sos_get_up_alert
            }

        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Bundle.getInt returns 0 when "arg2" is missing, which matches none of the repeat types
        // the adapter labels.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The adapter's list is copied so that the posted list includes the new alarm while
            // the adapter stays unchanged until the request succeeds.
            val collection: ArrayList<MedSosDevice.SosTimeReminderVo> = arrayListOf()
            collection.addAll(sosAlarmAdapter.collection ?: arrayListOf())
            val newItem = MedSosDevice.SosTimeReminderVo(
                startTime = data.getString("arg1"),
                type = 8,
                repeatType = data.getInt("arg2"),
                weeks = data.getString("arg3"),
                switchStatus = 1
            )
            collection.add(newItem)
            runTask(this, {
                postRequest(
                    "/sos-pager/set/reminders",
                    hashMapOf<String, Any?>(
                        "deviceId" to aty.sosDevice?.deviceId,
                        "type" to 8,
                        "sosTimeReminderVoList" to collection
                    ),
                    true,
                    false,
                    CacheMode.ONLY_NETWORK
                ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                delay(aty.cmdDelay)
                showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
                // Appended only after the server call and delay complete, so a failed request adds
                // no row.
                sosAlarmAdapter.addData(newItem)
            }, null, {
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        }
    }
}
