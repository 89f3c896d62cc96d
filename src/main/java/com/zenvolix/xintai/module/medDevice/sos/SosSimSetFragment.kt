/*
 * Shows a form for editing the SIM number of the SOS device held by the host
 * MedDeviceInfoActivity. On setup the field is filled from that device's stored SIM. On save,
 * non-empty input is posted with the device id to the SOS SIM endpoint inside runTask, which shows
 * a progress dialog while the request runs. On success a toast appears and the fragment pops
 * itself off the stack.
 */
package com.zenvolix.xintai.module.medDevice.sos

import android.widget.EditText
import android.widget.ImageView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.tools.showErrorToast
import com.zenvolix.xintai.tools.showIconToast
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

class SosSimSetFragment : CommonFragment() {

    /**
     * The cast throws if the fragment is hosted by any other activity; lazy delays it until first
     * use.
     */
    val aty: MedDeviceInfoActivity by lazy {
        supportActivity as MedDeviceInfoActivity
    }


    override fun setViewLayout(): Int = R.layout.fragment_sos_sim_set

    override fun initialize() {
        setAppBarTitle("设备设置")

        aty.sosDevice?.sim?.let {
            if (it.isNotEmpty()) {
                requireView().findViewById<EditText>(R.id.deviceSim).setText(it)
            }
        }

    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<MaterialButton>(R.id.saveSosSim).setOnClickListener {
            val sos = requireView().findViewById<EditText>(R.id.deviceSim).text?.toString()
            // Only null or empty input is rejected here; the number's format is not checked.
            if (sos.isNullOrEmpty()) {
                showErrorToast(R.string.plz_input_correct_phone)
                return@setOnClickListener
            }
            runTask({
                // If sosDevice is null, deviceId goes into the request as null.
                postRequest("/sos-pager/set/sim", hashMapOf<String, Any?>(
                    "deviceId" to aty.sosDevice?.deviceId,
                    "sim" to sos
                ), true, false, CacheMode.ONLY_NETWORK)
                    .toParser(ResultBodyParser<Any>(typeOf<Any>().javaType))
                    .await()

                showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
                // Waits 200 ms before popping.
                delay(200)
                pop()

            }, onStart = {
                showProgressDialog(R.string.operating)
            }, onCompleted = {
                dismissProgressDialog()
            })


        }
    }
}
