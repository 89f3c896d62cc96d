package com.zenvolix.xintai.module.medDevice.sos

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.common.RulerDialogFragment
import com.zenvolix.xintai.entity.MedSosDevice
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.tools.showIconToast
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.typeOf
import kotlin.reflect.jvm.javaType

/**
 * Shows the device's drink reminder (its on/off switch and hour interval), taken from the hosting
 * MedDeviceInfoActivity. Whenever the switch or the interval changes, it posts that whole reminder
 * to "/sos-pager/set/reminders", shows a progress dialog meanwhile and a success toast afterwards.
 */
@Deprecated("暂无该功能")
class SosDrinkAlertFragment : CommonFragment() {
    /**
     * Lazy, so the cast runs on first use; any other host activity makes that cast throw
     * ClassCastException.
     */
    private val aty: MedDeviceInfoActivity by lazy { supportActivity as MedDeviceInfoActivity }
    /**
     * Both handlers in bindEvent change this same object and send it as a one-item reminder list,
     * so each request carries both the current switch status and the current interval.
     */
    var drinkAlert: MedSosDevice.SosTimeReminderVo? = null
    private var intervalH = 1

    override fun setViewLayout() = R.layout.fragment_sos_drink_alert

    override fun initialize() {
        setAppBarTitle("喝水提醒")
        // Drink reminders are stored as type 6; fall back to a disabled one-hour reminder
        drinkAlert = aty.sosDevice?.sosTimeReminderVoList?.firstOrNull {
            it.type == 6
        } ?: MedSosDevice.SosTimeReminderVo(intervalHour = 1, switchStatus = 0, type = 6)
        // Only a switchStatus of exactly 1 shows as on; 0, null or any other value shows off.
        requireView().findViewById<SwitchMaterial>(R.id.autoMeasureSwitch).isChecked = drinkAlert?.switchStatus == 1
        intervalH = drinkAlert?.intervalHour ?: 1
        // Example: an intervalHour of 3 shows "3小时"; a missing interval shows "1小时".
        requireView().findViewById<TextView>(R.id.measureInterval).text = "${drinkAlert?.intervalHour ?: 1}小时"
    }


    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        requireView().findViewById<SwitchMaterial>(R.id.autoMeasureSwitch).setOnCheckedChangeListener { view, isChecked ->
            runTask(this, {
                // Set before the request is built so the serialized reminder already holds the new
                // status (1 for on, 0 for off).
                drinkAlert?.switchStatus = if (isChecked)1 else 0
                // Only the call's result is awaited; a failed request throws here, so the delay
                // and the success toast below are skipped.
                postRequest(
                    "/sos-pager/set/reminders",
                    hashMapOf(
                        "deviceId" to aty.sosDevice?.deviceId,
                        "type" to 6,
                        "sosTimeReminderVoList" to listOf(drinkAlert)
                    ),
                    true,
                    false,
                    CacheMode.ONLY_NETWORK
                ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                // Waits the activity's cmdDelay after the server answers, before success is shown.
                delay(aty.cmdDelay)
                showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
            },onProgress = {
                showProgressDialog(R.string.operating)
            }, onFinally = {
                dismissProgressDialog()
            })
        }

        requireView().findViewById<FrameLayout>(R.id.intervalLayout).setOnClickListener {
            // The ruler ranges from 1 to 12 hours and starts at the current interval, or at 1 when
            // there is none.
            RulerDialogFragment.show(
                fragmentManager = parentFragmentManager,
                title = R.string.choose_interval_time.forString(),
                unit = R.string.hour.forString(),
                min = 1f,
                max = 12f,
                current = drinkAlert?.intervalHour?.toFloat() ?: 1f,
                interval = 0.1f,
                divideNum = 10,
                isInt = true
            ) { result ->
                runTask(this, {
                    // toInt truncates, so a result of 4.7 would be stored as 4.
                    drinkAlert?.intervalHour = result.toInt()
                    postRequest(
                        "/sos-pager/set/reminders",
                        hashMapOf(
                            "deviceId" to aty.sosDevice?.deviceId,
                            "type" to 6,
                            "sosTimeReminderVoList" to listOf(drinkAlert)
                        ),
                        true,
                        false,
                        CacheMode.ONLY_NETWORK
                    ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                    delay(aty.cmdDelay)
                    showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
                    // The label changes only after the await and delay finish, so it stays as it
                    // was when the request throws.
                    requireView().findViewById<TextView>(R.id.measureInterval).text = "${result.toInt()}小时"
                },onProgress = {
                    showProgressDialog(R.string.operating)
                }, onFinally = {
                    dismissProgressDialog()
                })

            }
        }
    }
}
