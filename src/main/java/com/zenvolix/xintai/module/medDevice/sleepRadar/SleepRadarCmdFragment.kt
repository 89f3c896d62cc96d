/*
 * Shows the sleep radar's command settings, taken from the host activity's sleepRadarDevice, and
 * posts the edited values to the server. initialize fills a five-row switch list and the mode,
 * no-body switch and duration views. The dialogs in bindEvent write mode and duration straight
 * back into sleepRadarDevice. Save reads the switch rows by list position, so the row order in
 * initialize must match the indices used there.
 */
package com.zenvolix.xintai.module.medDevice.sleepRadar

import android.content.Context
import androidx.fragment.app.DialogFragment
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.common.ListDialogFragment
import com.zenvolix.xintai.common.RulerDialogFragment
import com.zenvolix.xintai.entity.SleepRadarCmd
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.tools.showIconToast
import com.jstudio.jkit.adapter.ListAdapter
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.android.synthetic.main.fragment_sleep_radar_cmd.view.*
import kotlinx.android.synthetic.main.item_rv_sleep_radar_cmd.view.*
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class SleepRadarCmdFragment: CommonFragment() {

    /**
     * The cast is lazy, so it only fails on first use if the fragment sits in a different
     * activity.
     */
    private val aty by lazy { supportActivity as MedDeviceInfoActivity }
    /**
     * Set in initialize and read by the save handler, so initialize must run before save can be
     * clicked.
     */
    private lateinit var srCmdAdapter : SrCmdAdapter

    companion object{
        class SrCmdAdapter(context: Context) : ListAdapter<SleepRadarCmd>(context, null) {
            override fun setViewLayout(type: Int): Int = R.layout.item_rv_sleep_radar_cmd
            override fun fillContent(holder: Holder, position: Int, entity: SleepRadarCmd) {
                holder.containerView.srCmdTitle.text = entity.title
                holder.containerView.srCmdSwitch.isChecked = entity.isEnable
                // Each toggle is written into its SleepRadarCmd, so save reads the state from the
                // items rather than from the views.
                holder.containerView.srCmdSwitch.setOnCheckedChangeListener { _, isChecked ->
                    entity.isEnable = isChecked
                }
            }
        }
    }

    override fun initialize() {
        setAppBarTitle("设备指令")

        srCmdAdapter = SrCmdAdapter(supportActivity).also {
            view!!.sleepRadarCmdRecyclerView.adapter = it
            // Positions matter: 0 heart rate, 1 breathing, 2 sleep, 3 abnormal struggle, 4 exist.
            // With a null device, every row starts off because null == 1 is false.
            it.setData(mutableListOf(
                SleepRadarCmd("心率开关", aty.sleepRadarDevice?.heartRateSwitch == 1),
                SleepRadarCmd("呼吸开关", aty.sleepRadarDevice?.breathingSwitch == 1),
                SleepRadarCmd("睡眠开关", aty.sleepRadarDevice?.sleepSwitch == 1),
                SleepRadarCmd("异常挣扎开关", aty.sleepRadarDevice?.abnormalStruggleSwitch == 1),
                SleepRadarCmd("存在开关", aty.sleepRadarDevice?.existSwitch == 1),
            ))
        }

        view!!.exploreMode.text = aty.sleepRadarDevice?.exploreModeStr

        view!!.nobodySwitch.isChecked = aty.sleepRadarDevice?.longTimeNoTimerSwitch == 1

        view!!.noBodyDur.text = "${aty.sleepRadarDevice?.unmanneDuration}分钟"
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun bindEvent() {
        view!!.appBarLeftButton.setOnClickListener { supportActivity.onBackPressedSupport() }

        view!!.exploreLayout.setOnClickListener {
            val data = mutableListOf("实时探测模式", "睡眠探测模式")
            // The chosen index is stored as detectionMode as it stands, so 0 means the first entry
            // and 1 the second.
            ListDialogFragment(data, { position : Int ->
                aty.sleepRadarDevice?.detectionMode = position
                view!!.exploreMode.text = data[position]
            }, { it }).apply {
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
            }.show(parentFragmentManager, javaClass.simpleName)
        }

        view!!.nobodyDurLayout.setOnClickListener {
            // The ruler runs from 30 to 180 minutes in steps of 1 and starts at the stored
            // duration, or at 30 when none is known.
            RulerDialogFragment.show(
                parentFragmentManager,
                "长时间无人记时时长",
                forString(R.string.minute),
                30f,
                180f,
                aty.sleepRadarDevice?.unmanneDuration?.toFloat() ?: 30f,
                1f,
                10,
                true
            ) {
                // toInt truncates the float, so 45.9 is saved as 45.
                aty.sleepRadarDevice?.unmanneDuration = it.toInt()
                view!!.noBodyDur.text = "${it.toInt()}分钟"
            }
        }

        view!!.save.setOnClickListener {
            // runTask shows the progress dialog before the request and dismisses it afterwards.
            // The success steps run only after await returns.
            runTask({
                // Each switch is sent as 1 or 0 via num. deviceId, detectionMode and
                // unmanneDuration are null when sleepRadarDevice is null.
                postRequest("/sleep-radar/send/instruct", hashMapOf(
                    "abnormalStruggleSwitch" to srCmdAdapter.getItem(3).isEnable.num(),
                    "breathingSwitch" to srCmdAdapter.getItem(1).isEnable.num(),
                    "detectionMode" to aty.sleepRadarDevice?.detectionMode,
                    "deviceId" to aty.sleepRadarDevice?.deviceId,
                    "existSwitch" to srCmdAdapter.getItem(4).isEnable.num(),
                    "heartRateSwitch" to srCmdAdapter.getItem(0).isEnable.num(),
                    "longTimeNoTimerSwitch" to view!!.nobodySwitch.isChecked.num(),
                    "sleepSwitch" to srCmdAdapter.getItem(2).isEnable.num(),
                    "unmanneDuration" to aty.sleepRadarDevice?.unmanneDuration
                ), true, false, CacheMode.ONLY_NETWORK)
                    .toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                // Waits the activity's cmdDelay before the toast and pop.
                delay(aty.cmdDelay)
                showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
                pop()
            }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
        }
    }

    // Switch states are sent to the server as 1/0
    fun Boolean.num() = if (this) 1 else 0

    override fun setViewLayout(): Int = R.layout.fragment_sleep_radar_cmd

}
