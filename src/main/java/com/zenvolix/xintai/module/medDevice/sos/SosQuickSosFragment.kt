/*
 * Edits the two quick-dial SOS numbers of the device held by the hosting MedDeviceInfoActivity.
 * initialize copies sosPhone1 and sosPhone2 from the activity's sosDevice into two inputs, and
 * each save button passes its own input with slot 1 or 2 to saveSosPhone. That method rejects an
 * empty number, then posts the slot inside runTask between lambdas that show and dismiss a
 * progress dialog.
 */
package com.zenvolix.xintai.module.medDevice.sos

import android.widget.EditText
import android.widget.ImageView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.showErrorToast
import com.zenvolix.xintai.tools.showIconToast
import com.google.android.material.button.MaterialButton
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

class SosQuickSosFragment : CommonFragment() {

    /**
     * Evaluated on first access; throws ClassCastException if the hosting activity is not
     * MedDeviceInfoActivity.
     */
    private val aty: MedDeviceInfoActivity by lazy { supportActivity as MedDeviceInfoActivity }

    override fun setViewLayout(): Int = R.layout.fragment_sos_quick_sos

    override fun initialize() {
        setAppBarTitle("快捷拨号")
        // Empty text is shown when the device or the number is null.
        requireView().findViewById<EditText>(R.id.sosPhone1).setText(aty.sosDevice?.sosPhone1 ?: "")
        requireView().findViewById<EditText>(R.id.sosPhone2).setText(aty.sosDevice?.sosPhone2 ?: "")
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        // Only slot 1 is sent here, so saving one number leaves the other slot out of the request.
        requireView().findViewById<MaterialButton>(R.id.saveSos1).setOnClickListener {
            val phone = requireView().findViewById<EditText>(R.id.sosPhone1).text?.toString()
            saveSosPhone(1, phone)
        }
        requireView().findViewById<MaterialButton>(R.id.saveSos2).setOnClickListener {
            val phone = requireView().findViewById<EditText>(R.id.sosPhone2).text?.toString()
            saveSosPhone(2, phone)
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    private fun saveSosPhone(order: Int, phone: String?) {
        // Only the phone is required; spaces alone pass because nothing is trimmed.
        if (phone.isNullOrEmpty()) {
            showErrorToast(R.string.plz_finish_input_content)
            return
        }
        runTask(this, {
            // The number key carries the slot, so order 2 sends "sosPhone2", and "uid" here takes
            // UserConfigMMKV.selectedFamilyId, not the stored user's uid.
            val request = postRequest(
                "/sos-pager/sos/phone",
                hashMapOf(
                    "imei" to aty.imei,
                    "order" to order,
                    "sosPhone$order" to phone,
                    "uid" to UserConfigMMKV.selectedFamilyId
                ),
                true,
                false,
                CacheMode.ONLY_NETWORK
            )
            // The body is discarded; the toast follows any non-throwing await, which a network
            // failure never gives.
            request.toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
            showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
        }, null, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }
}
