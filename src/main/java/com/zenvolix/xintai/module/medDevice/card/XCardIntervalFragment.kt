/*
 * Lets the user choose how often a device reports its location: 6, 10, 30, 60 or 240 minutes. On
 * setup, the radio button matching the host activity's device heartbeat is checked. On save, the
 * checked button is turned back into a minute count and posted with the device id. A toast then
 * shows, the code waits the activity's cmdDelay, and the fragment pops itself. The host must be a
 * MedDeviceInfoActivity, because the cast runs on first use.
 */
package com.zenvolix.xintai.module.medDevice.card

import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.showIconToast
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

class XCardIntervalFragment : CommonFragment() {

    /**
     * The cast is lazy, so a host of any other activity type throws ClassCastException only when
     * aty is first read.
     */
    private val aty: MedDeviceInfoActivity by lazy { supportActivity as MedDeviceInfoActivity }

    override fun setViewLayout(): Int {
        return R.layout.fragment_x_card_interval
    }

    override fun initialize() {
        setAppBarTitle("定位频率")
        // A missing device or heartbeat counts as 60. Any value other than 6, 10, 30 or 60 selects
        // rb240; a heartbeat of 15, for example, checks the 240 button.
        val radioButton = when (aty.sosDevice?.heartbeat ?: 60){
            6->{
                requireView().findViewById<RadioButton>(R.id.rb6)
            }
            10->{
                requireView().findViewById<RadioButton>(R.id.rb10)
            }
            30->{
                requireView().findViewById<RadioButton>(R.id.rb30)
            }
            60->{
                requireView().findViewById<RadioButton>(R.id.rb60)
            }
            else->{
                requireView().findViewById<RadioButton>(R.id.rb240)
            }
        }
        radioButton.isChecked = true
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<MaterialButton>(R.id.save).setOnClickListener {
            runTask({
                val params = HashMap<String, Any?>()
                params["deviceId"] = aty.sosDevice?.deviceId
                // If no button is checked, checkedRadioButtonId is -1, which matches no branch, so
                // 240 is sent.
                val selectedRBId = requireView().findViewById<RadioGroup>(R.id.intervalRG).checkedRadioButtonId
                val frequency = when (selectedRBId){
                    requireView().findViewById<RadioButton>(R.id.rb6).id ->{
                        6
                    }
                    requireView().findViewById<RadioButton>(R.id.rb10).id -> {
                        10
                    }
                    requireView().findViewById<RadioButton>(R.id.rb30).id -> {
                        30
                    }
                    requireView().findViewById<RadioButton>(R.id.rb60).id -> {
                        60
                    }
                    else -> {
                        240
                    }
                }
                params["minute"] = frequency
                // The request goes to the network only, with the cache mode set to ONLY_NETWORK.
                // The toast, delay and pop below run only after await returns.
                postRequest("/sos-breastpiece/setHeartbeatDuration", params, true, false, CacheMode.ONLY_NETWORK)
                    .toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
                delay(aty.cmdDelay)
                pop()
            }, null, {
                // This lambda shows the progress dialog, and the next one dismisses it.
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        }
    }

}
