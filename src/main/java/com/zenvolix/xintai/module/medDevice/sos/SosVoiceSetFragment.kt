/*
 * Lets the user edit the voice-control settings of the SOS device held by the host
 * MedDeviceInfoActivity and send them to the server. initialize fills the switch, repeat-count
 * label and time labels from aty.sosDevice. The dialogs in bindEvent change these values: the
 * repeat count is written into sosDevice, while the two times live only in their labels. Save
 * gathers values from both places, posts them, waits aty.cmdDelay, then closes the fragment.
 */
package com.zenvolix.xintai.module.medDevice.sos

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.common.RulerDialogFragment
import com.zenvolix.xintai.common.TimePickerDialogFragment
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.showIconToast
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jstudio.jkit.TimeKit
import java.util.Calendar
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

class SosVoiceSetFragment : CommonFragment() {
    override fun setViewLayout(): Int = R.layout.fragment_sos_voice_set

    /**
     * The host activity must be a MedDeviceInfoActivity, or the lazy cast throws on first use; its
     * sosDevice object is read and changed in place here.
     */
    private val aty by lazy {
        supportActivity as MedDeviceInfoActivity
    }
    override fun initialize() {
        setAppBarTitle("声控设置")
        // The switch is on only when voiceCountSwitch is exactly 1, so a null device or any other
        // value leaves it off.
        requireView().findViewById<SwitchMaterial>(R.id.sosVoiceSwitch).isChecked = aty.sosDevice?.voiceCountSwitch == 1
        requireView().findViewById<TextView>(R.id.sosVoiceRepeatCount).text = "${aty.sosDevice?.alarmCount}次"
        requireView().findViewById<TextView>(R.id.alertStartTime).text = aty.sosDevice?.voiceCountStartTime
        requireView().findViewById<TextView>(R.id.alertEndTime).text = aty.sosDevice?.voiceCountEndTime
    }

    /**
     * Both time pickers get this same Calendar instance.
     */
    private val cal = Calendar.getInstance()

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        requireView().findViewById<FrameLayout>(R.id.repeatLayout).setOnClickListener {
            // The number arrives as a float and toInt drops any fraction. It goes straight into
            // the activity's sosDevice, so the change stays even if the user never saves. The safe
            // call skips the assignment when sosDevice is null.
            RulerDialogFragment.show(parentFragmentManager, "选择指令重复次数", "次", 1f, 3f, 1f, 0.1f, 10, true) {
                    number->
                aty.sosDevice?.alarmCount = number.toInt()
                requireView().findViewById<TextView>(R.id.sosVoiceRepeatCount).text = "${aty.sosDevice?.alarmCount}次"
            }
        }
        requireView().findViewById<TextView>(R.id.alertStartTime).setOnClickListener {
            TimePickerDialogFragment.show(parentFragmentManager, cal) {
                // Only the label changes. Save reads this text back, so it is the one place the
                // chosen time is kept, in HH:mm form such as 07:05.
                requireView().findViewById<TextView>(R.id.alertStartTime).text = TimeKit.toPatternString(it, "HH:mm")
            }
        }
        requireView().findViewById<TextView>(R.id.alertEndTime).setOnClickListener {
            TimePickerDialogFragment.show(parentFragmentManager, cal) {
                requireView().findViewById<TextView>(R.id.alertEndTime).text = TimeKit.toPatternString(it, "HH:mm")
            }
        }
        requireView().findViewById<MaterialButton>(R.id.save).setOnClickListener {
            // A progress dialog shows while the task runs, and complete dismisses it afterwards.
            runTask({
                // The switch is sent as 1 or 0, the same encoding initialize reads.
                postRequest("/sos-pager/set/voice", hashMapOf(
                    "alarmCount" to aty.sosDevice?.alarmCount,
                    "deviceId" to aty.sosDevice?.deviceId,
                    "voiceCountEndTime" to requireView().findViewById<TextView>(R.id.alertEndTime).text.toString(),
                    "voiceCountStartTime" to requireView().findViewById<TextView>(R.id.alertStartTime).text.toString(),
                    "voiceCountSwitch" to if (requireView().findViewById<SwitchMaterial>(R.id.sosVoiceSwitch).isChecked)  1 else 0
                ), true, false, CacheMode.ONLY_NETWORK)
                    .toParser(ResultBodyParser<Any>(typeOf<Any>().javaType))
                    .await()
                // give the device time to take the command before leaving
                delay(aty.cmdDelay)
                // This runs only if await returned without throwing.
                showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
                pop()
            }, null, loading = { showProgressDialog(R.string.operating) },  complete = { dismissProgressDialog() })
        }
    }

}
