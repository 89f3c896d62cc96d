/*
 * Shows the get-up reminders (type 5) of the host activity's SOS device in a list and keeps the
 * server's copy in step with it. The adapter draws each reminder and reports delete clicks and
 * switch toggles through two callback fields that bindEvent sets, so initialize must create the
 * adapter first. A delete, a toggle or a reminder returned from SosAddAlertFragment each posts the
 * whole type-5 list to the same reminders endpoint. Each post runs inside runTask, which is given
 * lambdas that show and dismiss a progress dialog.
 */
@file:OptIn(ExperimentalStdlibApi::class)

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
import com.zenvolix.xintai.tools.showIconToast
import com.zenvolix.xintai.view.SwipeMenuLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

@Deprecated("暂无该功能")
class SosGetUpAlertFragment : CommonFragment() {

    companion object {

        /**
         * Binds SosTimeReminderVo rows into item_rv_sos_get_up_alert and leaves the handling of
         * deletes and toggles to the fragment through its two callback fields.
         */
        class SosGetupAdapter(context: Context)
            : ListAdapter<MedSosDevice.SosTimeReminderVo>(context, null) {
            /**
             * Seven labels; the label at index i is kept when character i of weeks is '1'.
             */
            private val weekList = listOf("日", "一", "二", "三", "四", "五", "六")

            /**
             * Receives the row's SwipeMenuLayout, so the caller can close it, and the row's
             * adapter position.
             */
            var onDelete: ((SwipeMenuLayout, Int) -> Unit)? = null

            var onSwitchChange: ((Int, Boolean) -> Unit)? = null

            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_sos_get_up_alert
            }

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: MedSosDevice.SosTimeReminderVo) {
                holder.containerView.findViewById<TextView>(R.id.sosGetupTime).text = entity.startTime
                // Types 1 and 2 show fixed strings, while 3 lists weekdays: weeks "0100010" keeps
                // indices 1 and 5 and joins those two labels with "、". A null weeks matches
                // nothing and gives empty text, and any other repeatType leaves the text as the
                // recycled view had it.
                when (entity.repeatType) {
                    1 -> holder.containerView.findViewById<TextView>(R.id.sosGetupRepeat).setText(R.string.once)
                    2 -> holder.containerView.findViewById<TextView>(R.id.sosGetupRepeat).setText(R.string.everyday)
                    3 -> holder.containerView.findViewById<TextView>(R.id.sosGetupRepeat).text = weekList.filterIndexed { index, _ ->
                        entity.weeks?.get(index) == '1' }.joinToString("、")
                }

                // bindingAdapterPosition is read at click time, so the index follows any moves or
                // removals since binding.
                holder.containerView.findViewById<ImageView>(R.id.delete).setOnClickListener {
                    onDelete?.invoke(holder.containerView.findViewById(R.id.swipeMenuLayout), holder.bindingAdapterPosition)
                }

                // Clearing the listener before setting isChecked stops a recycled row's old
                // listener from firing a toggle, and a request, during this rebind.
                holder.containerView.findViewById<SwitchMaterial>(R.id.sosGetupSwitch).setOnCheckedChangeListener(null)
                holder.containerView.findViewById<SwitchMaterial>(R.id.sosGetupSwitch).isChecked = entity.switchStatus == 1
                holder.containerView.findViewById<SwitchMaterial>(R.id.sosGetupSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
                    onSwitchChange?.invoke(holder.bindingAdapterPosition, isChecked)
                }
            }

        }
    }

    /**
     * Lazily casts the host, so it throws on first use if the fragment is not inside
     * MedDeviceInfoActivity.
     */
    internal val aty by lazy { supportActivity as MedDeviceInfoActivity }

    private lateinit var sosGetupAdapter: SosGetupAdapter

    override fun setViewLayout(): Int {
        return R.layout.fragment_sos_get_up
    }

    override fun initialize() {
        setAppBarTitle(R.string.getup_alert)
        sosGetupAdapter = SosGetupAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.sosGetupRecyclerView).adapter = sosGetupAdapter
        requireView().findViewById<RecyclerView>(R.id.sosGetupRecyclerView).addPaddingItemDecoration()

        // Only type-5 reminders are listed; a missing device or reminder list gives an empty
        // adapter.
        sosGetupAdapter.setData(aty.sosDevice?.sosTimeReminderVoList?.filter { it.type == 5 }?.toMutableList() ?: arrayListOf())
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        requireView().findViewById<MaterialButton>(R.id.addAlert).setOnClickListener {
            // The new reminder comes back through onFragmentResult, which does not check this
            // request code.
            startForResult(SosAddAlertFragment(), 14440)
        }

        // Closes the swipe menu first, then deletes only after the user confirms.
        sosGetupAdapter.onDelete = { swipeMenuLayout, index ->
            swipeMenuLayout.quickClose()
            newAlertDialog(R.string.confirm_delete_alert, clickHandler = {
                // removed first so that the uploaded list no longer contains the item
                sosGetupAdapter.removeData(index)
                runTask({
                    // The request carries the adapter's remaining list, tagged with the device id
                    // and type 5.
                    val params = HashMap<String, Any?>()
                    params["deviceId"] = aty.sosDevice?.deviceId
                    params["type"] = 5
                    params["sosTimeReminderVoList"] = sosGetupAdapter.collection
                    postRequest("/sos-pager/set/reminders", params, true, false, CacheMode.ONLY_NETWORK)
                        .toParser(ResultBodyParser<Any>(typeOf<Any>().javaType))
                        .await()
                    showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
                }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
            })
        }

        // switchStatus is changed in place before the request, so the uploaded list already holds
        // the new state; 1 means on and 0 off, as fillContent reads it.
        sosGetupAdapter.onSwitchChange = { index, checked ->
            sosGetupAdapter.getItem(index).apply {
                switchStatus = if (checked) 1 else 0
            }

            runTask({
                val params = HashMap<String, Any?>()
                params["deviceId"] = aty.sosDevice?.deviceId
                params["type"] = 5
                params["sosTimeReminderVoList"] = sosGetupAdapter.collection
                postRequest("/sos-pager/set/reminders", params, true, false, CacheMode.ONLY_NETWORK)
                    .toParser(ResultBodyParser<Any>(typeOf<Any>().javaType))
                    .await()
                // Waits aty.cmdDelay after the server reply before confirming to the user.
                delay(aty.cmdDelay)
                showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
            }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })

        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // A cancelled or empty result leaves the list untouched.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return
        }

        // data 不为空

        val copy = ArrayList<MedSosDevice.SosTimeReminderVo>().apply { addAll(sosGetupAdapter.collection ?: arrayListOf()) }

        // arg1 carries the start time, arg2 the repeat type and arg3 the weeks string; new
        // reminders start switched on.
        val added = MedSosDevice.SosTimeReminderVo(
            repeatType = data.getInt("arg2"),
            startTime = data.getString("arg1"),
            switchStatus = 1,
            type = 5,
            weeks = data.getString("arg3")
        )
        copy.add(added)

        runTask({
            val params = HashMap<String, Any?>()
            params["deviceId"] = aty.sosDevice?.deviceId
            params["type"] = 5
            params["sosTimeReminderVoList"] = copy
            postRequest("/sos-pager/set/reminders", params, true, false, CacheMode.ONLY_NETWORK)
                .toParser(ResultBodyParser<Any>(typeOf<Any>().javaType))
                .await()
            delay(aty.cmdDelay)
            showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)

            // Reached only when await returns, so a failing request never adds the row.
            sosGetupAdapter.addData(added)

        }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
    }

}
