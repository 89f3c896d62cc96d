/*
 * Collects a name and IMEI for the device chosen earlier in the hosting activity, registers it
 * with the server, then opens its info screen. The next-step button checks both fields and stores
 * the IMEI back on the activity. It then either binds at once or, for device types 3 and 4, first
 * opens RadarAddressSetFragment, whose RESULT_OK triggers the same bind. The IMEI can be typed or
 * filled by a QR scan launched from the field's end icon, and the activity finishes after a
 * successful bind.
 */
package com.zenvolix.xintai.module.medDevice.bind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.MedDeviceInfo
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.connect.DeviceScanQRCodeActivity
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.module.medDevice.RadarAddressSetFragment
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.showErrorToast
import com.zenvolix.xintai.tools.showIconToast
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.Serializable
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class MedDeviceBindFragment : CommonFragment() {

    private val aty: MedDeviceBindActivity by lazy {
        supportActivity as MedDeviceBindActivity
    }

    /**
     * The scan screen returns the IMEI under arg1; a cancelled scan or a missing extra leaves the
     * field unchanged.
     */
    private val scanImeiLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val imei = result.data?.getStringExtra("arg1")
            if (imei != null) {
                requireView().findViewById<TextInputEditText>(R.id.imeiText).setText(imei)
            }
        }
    }

    /**
     * Read once on first use, so a device assigned to the activity after that is not seen here.
     */
    private val selectDevice: MedDeviceInfo? by lazy {
        aty.selectDevice
    }

    override fun setViewLayout() = R.layout.fragment_med_device_bind

    override fun initialize() {
        setAppBarTitle(R.string.bind_device)
        // The selected device's name is only a default; the user may edit it before binding.
        requireView().findViewById<TextInputEditText>(R.id.remarkText).setText(selectDevice?.deviceName)
        if (!aty.imei.isNullOrEmpty()) {
            requireView().findViewById<TextInputEditText>(R.id.imeiText).setText(aty.imei)
        }
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.collapseAppBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<TextInputLayout>(R.id.imeiLayout).setEndIconOnClickListener {
            // The scanned value comes back through scanImeiLauncher rather than a fragment result.
            scanImeiLauncher.launch(Intent(supportActivity, DeviceScanQRCodeActivity::class.java).apply {
                putExtra("operateAction", 7)
            })
        }
        requireView().findViewById<TextView>(R.id.nextStep).setOnClickListener {
            // Name is checked before IMEI, so with both fields empty only the name error shows.
            if (requireView().findViewById<TextInputEditText>(R.id.remarkText).text.isNullOrEmpty()) {
                showErrorToast("请输入体征设备名称")
                return@setOnClickListener
            }
            if (requireView().findViewById<TextInputEditText>(R.id.imeiText).text.isNullOrEmpty()) {
                showErrorToast("请输入体征设备IMEI号")
                return@setOnClickListener
            } else {
                // Kept on the activity so initialize prefills the field if this fragment is
                // created again.
                aty.imei = requireView().findViewById<TextInputEditText>(R.id.imeiText).text.toString()
            }
            // The two trailing lambdas show and dismiss the progress dialog around the task; for
            // types 3 and 4 it covers only opening the address screen.
            runTask({
                // these types set an address first; binding then continues in onFragmentResult
                when (selectDevice?.type) {
                    4 -> {
                        startForResult(RadarAddressSetFragment(), 123124)
                    }
                    3 -> {
                        startForResult(RadarAddressSetFragment(), 123124)
                    }
                    else -> {
                        bindDevice()
                    }
                }
            }, null, {
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        }
    }

    /**
     * Type is sent twice, as type and deviceType; with no selected device, both, alias and
     * deviceName go as null. A failing request surfaces as an exception from await, so the toast,
     * navigation and finish below run only after it succeeds.
     */
    private suspend fun bindDevice() {
        val params = hashMapOf<String, Any?>()
        params["name"] = requireView().findViewById<TextInputEditText>(R.id.remarkText).text.toString()
        params["type"] = selectDevice?.type
        params["alias"] = selectDevice?.deviceAlias
        params["deviceType"] = selectDevice?.type
        params["deviceName"] = selectDevice?.deviceName
        params["uid"] = UserConfigMMKV.selectedFamilyId
        params["imei"] = requireView().findViewById<TextInputEditText>(R.id.imeiText).text.toString()
        postRequest("/ys-device/add", params, true, false, CacheMode.ONLY_NETWORK)
            .toParser(ResultBodyParser<Any>(typeOf<Any>().javaType))
            .await()
        showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
        // The IMEI is read again from the field, and finishing the activity removes the whole bind
        // flow from the back stack.
        startActivity(Intent(supportActivity, MedDeviceInfoActivity::class.java).apply {
            putExtra("arg1", selectDevice?.type as Serializable?)
            putExtra("arg2", requireView().findViewById<TextInputEditText>(R.id.imeiText).text.toString())
        })
        supportActivity.finish()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Any RESULT_OK result runs the bind, whatever its request code.
        if (resultCode == Activity.RESULT_OK) {
            runTask({
                bindDevice()
            }, null, {
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        }
    }
}
