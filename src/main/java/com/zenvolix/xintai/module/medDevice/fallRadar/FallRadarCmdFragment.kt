/*
 * Shows and edits the alarm settings of a fall radar held by the hosting MedDeviceInfoActivity,
 * then posts them as one instruction. initialize copies the device's flags into switches and its
 * durations and height into labels. bindEvent wires ruler dialogs whose callbacks write the picked
 * value back into the activity's device object and refresh the matching label. Save reads the
 * switches from the views and the durations from that shared device object, posts them, waits,
 * toasts and pops. Switch changes are never written to the device object, so they exist only in
 * the views until save.
 */
package com.zenvolix.xintai.module.medDevice.fallRadar

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.common.RulerDialogFragment
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.tools.showIconToast
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

class FallRadarCmdFragment : CommonFragment() {
    /**
     * Lazy cast of the host activity, which throws ClassCastException if another activity hosts
     * this fragment; its fallRadarDevice is the state that every dialog callback and the save call
     * share.
     */
    val aty by lazy { (supportActivity as MedDeviceInfoActivity) }

    override fun setViewLayout(): Int = R.layout.fragment_fall_radar_cmd

    override fun initialize() {
        setAppBarTitle("设备指令")
        // With no device the method stops here, so every switch and label keeps its layout
        // default.
        val device = aty.fallRadarDevice ?: return
        val fallAlertSwitch = requireView().findViewById<SwitchMaterial>(R.id.fallAlertSwitch)
        // Only the value 1 turns a switch on; 0, null or any other number leaves it off, which
        // matches the 1/0 that getFlagNum sends on save.
        fallAlertSwitch.isChecked = device.fallAlarm == 1
        val fallAlertDur = requireView().findViewById<TextView>(R.id.fallAlertDur)
        // A null duration is shown as zero, so a null fallAlarmDuration gives "0秒".
        fallAlertDur.text = "${device.fallAlarmDuration ?: 0}秒"

        val personBeAlert = requireView().findViewById<SwitchMaterial>(R.id.personBeAlert)
        personBeAlert.isChecked = device.sameoneAlarm == 1

        val personNotBeAlert = requireView().findViewById<SwitchMaterial>(R.id.personNotBeAlert)
        personNotBeAlert.isChecked = device.unmannedAlarm == 1

        val personNotBeDur = requireView().findViewById<TextView>(R.id.personNotBeDur)
        personNotBeDur.text = "${device.unmannedDuration ?: 0}小时"

        val idleStayAlert = requireView().findViewById<SwitchMaterial>(R.id.idleStayAlert)
        idleStayAlert.isChecked = device.stationaryResidenceAlarm == 1

        val stayAlertSwitch = requireView().findViewById<SwitchMaterial>(R.id.stayAlertSwitch)
        stayAlertSwitch.isChecked = device.stillnessAlarm == 1
        val stayDur = requireView().findViewById<TextView>(R.id.stayDur)
        stayDur.text = "${device.residentDuration ?: 0}分钟"
        val installHeight = requireView().findViewById<TextView>(R.id.installHeight)
        installHeight.text = "${device.installationHeight ?: 0}cm"

    }


    @OptIn(ExperimentalStdlibApi::class)
    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { supportActivity.onBackPressedSupport() }
        requireView().findViewById<FrameLayout>(R.id.fallAlertDurLayout).setOnClickListener {
            // The dialog starts from the stored duration, or 5 when none is stored, and the
            // callback's float is truncated by toInt(), so 12.9 would be stored as 12.
            RulerDialogFragment.show(parentFragmentManager, "选择跌倒警报时长", forString(R.string.second), 5f, 180f, aty.fallRadarDevice?.fallAlarmDuration?.toFloat() ?: 5f, 1f, 10, true) {
                aty.fallRadarDevice?.fallAlarmDuration = it.toInt()
                val fallAlertDur = requireView().findViewById<TextView>(R.id.fallAlertDur)
                fallAlertDur.text = "${aty.fallRadarDevice?.fallAlarmDuration ?: 0}秒"
            }
        }
        requireView().findViewById<FrameLayout>(R.id.personNotBeLayout).setOnClickListener {
            // isInt makes the ruler step by whole hours, so toInt() drops nothing.
            RulerDialogFragment.show(parentFragmentManager, "选择无人警报时长", forString(R.string.hour), 0f, 24f, aty.fallRadarDevice?.unmannedDuration?.toFloat() ?: 1f, 0.1f, 10, true) {
                aty.fallRadarDevice?.unmannedDuration = it.toInt()
                val personNotBeDur = requireView().findViewById<TextView>(R.id.personNotBeDur)
                personNotBeDur.text = "${aty.fallRadarDevice?.unmannedDuration ?: 0}小时"
            }
        }
        requireView().findViewById<FrameLayout>(R.id.stayDurLayout).setOnClickListener {
            // With no stored residentDuration the dialog starts at 1, and with no device the
            // callback's assignment does nothing while the label falls back to 0.
            RulerDialogFragment.show(parentFragmentManager, "选择驻留时长", forString(R.string.minute), 1f, 60f, aty.fallRadarDevice?.residentDuration?.toFloat() ?: 1f, 1f, 10, true) {
                aty.fallRadarDevice?.residentDuration = it.toInt()
                val stayDur = requireView().findViewById<TextView>(R.id.stayDur)
                stayDur.text = "${aty.fallRadarDevice?.residentDuration ?: 0}分钟"
            }
        }
        requireView().findViewById<FrameLayout>(R.id.installHeightLayout).setOnClickListener {
            RulerDialogFragment.show(parentFragmentManager, "安装高度", "cm", 200f, 300f, aty.fallRadarDevice?.installationHeight?.toFloat() ?: 1f, 1f, 10, true) {
                aty.fallRadarDevice?.installationHeight = it.toInt()
                val installHeight = requireView().findViewById<TextView>(R.id.installHeight)
                installHeight.text = "${aty.fallRadarDevice?.installationHeight ?: 0}cm"
            }
        }

        requireView().findViewById<MaterialButton>(R.id.save).setOnClickListener {
            runTask({
                // The map mixes two sources: alarm flags come from the switches as they are now,
                // while durations, height and havePeople come from the activity's device object as
                // changed by the ruler callbacks. havePeople is never edited here and is sent back
                // as loaded. With no device, every entry taken from the device, deviceId included,
                // is null.
                val params = hashMapOf(
                    "deviceId" to aty.fallRadarDevice?.device?.deviceId,
                    "fallAlarm" to requireView().findViewById<SwitchMaterial>(R.id.fallAlertSwitch).getFlagNum(),
                    "fallAlarmDuration" to aty.fallRadarDevice?.fallAlarmDuration,
                    "havePeople" to aty.fallRadarDevice?.havePeople,
                    "installationHeight" to aty.fallRadarDevice?.installationHeight,
                    "residentDuration" to aty.fallRadarDevice?.residentDuration,
                    "sameoneAlarm" to requireView().findViewById<SwitchMaterial>(R.id.personBeAlert).getFlagNum(),
                    "stationaryResidenceAlarm" to requireView().findViewById<SwitchMaterial>(R.id.idleStayAlert).getFlagNum(),
                    "stillnessAlarm" to requireView().findViewById<SwitchMaterial>(R.id.stayAlertSwitch).getFlagNum(),
                    "unmannedAlarm" to requireView().findViewById<SwitchMaterial>(R.id.personNotBeAlert).getFlagNum(),
                    "unmannedDuration" to aty.fallRadarDevice?.unmannedDuration
                )
                // Sent to the network only, so a failed call shows no success.
                postRequest("/fall/radar/send/instruct", params, true, false, CacheMode.ONLY_NETWORK)
                    .toParser(ResultBodyParser<Any>(typeOf<Any>().javaType))
                    .await()
                // The pause of aty.cmdDelay comes after the post returns and before the toast and
                // pop.
                delay(aty.cmdDelay)
                showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
                pop()
            }, null, {
                // The progress dialog shown here is dismissed by the lambda that follows.
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        }

    }

    /**
     * Encodes a switch as 1 when checked and 0 otherwise, the same convention that initialize
     * reads back with == 1.
     */
    fun SwitchMaterial.getFlagNum() = if (isChecked) 1 else 0

}
