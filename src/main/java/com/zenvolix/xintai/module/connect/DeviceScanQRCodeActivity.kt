/*
 * Takes a typed code and, by the launch's operateAction, returns it to the caller, binds a device
 * by IMEI, or binds a doctor by code. Both binds need a stored user and run through runTask, with
 * a progress dialog shown before the request and dismissed after it. A thrown failure shows its
 * error message as a toast. Any action other than the doctor or return codes falls through to
 * binding a device.
 */
package com.zenvolix.xintai.module.connect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.getErrorMsg
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.showErrorToast
import com.zenvolix.xintai.tools.showIconToast
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * 扫一扫. Device stand-in: this machine has no camera, so the code the QR label carries is typed
 * in. "operateAction" 7 hands the code back as result extra "arg1"; otherwise the code binds the
 * device of that IMEI ([scanAndBindDirectly], then my devices open as after a first bind) or the doctor of that code ([scanAndBindDoctor]).
 */
class DeviceScanQRCodeActivity : CommonActivity() {

    companion object {
        private const val BIND_DEVICE = 1
        private const val BIND_DOCTOR = 2
        private const val RETURN_CODE = 7

        fun scanAndBindDirectly(context: Context) = open(context, BIND_DEVICE)

        fun scanAndBindDoctor(context: Context) = open(context, BIND_DOCTOR)

        private fun open(context: Context, operateAction: Int) {
            context.startActivity(Intent(context, DeviceScanQRCodeActivity::class.java).apply {
                putExtra("operateAction", operateAction)
                // Starting an activity from a non-activity context needs the new-task flag, or the
                // platform throws.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    /**
     * A launch without the extra binds a device.
     */
    private val operateAction by lazy { intent.getIntExtra("operateAction", BIND_DEVICE) }

    override fun setViewLayout(): Int = R.layout.activity_device_scan_qr_code

    override fun initialize() {
        setAppBarTitle(R.string.scan_qr_code)
    }

    override fun bindEvent() {
        findViewById<TextView>(R.id.confirm).setOnClickListener {
            val code = findViewById<EditText>(R.id.scanCode).text.toString().trim()
            // Surrounding spaces are trimmed first, so a blank entry does nothing.
            if (code.isEmpty()) return@setOnClickListener
            when (operateAction) {
                RETURN_CODE -> {
                    // Only a launch with RETURN_CODE gets the code back, as result extra arg1, and
                    // the screen closes without any request.
                    setResult(RESULT_OK, Intent().putExtra("arg1", code))
                    finish()
                }
                BIND_DOCTOR -> bindDoctor(code)
                else -> bindDevice(code)
            }
        }
    }

    private fun bindDevice(imei: String) {
        // With no stored user, the tap does nothing: no request and no toast.
        val user = UserConfigMMKV.user ?: return
        runTask(this, {
            // Posts to the same endpoint that HwSeriesBleService.syncDeviceToCloud uses, but sends
            // only uid and imei. The body is parsed and ignored, so success means the await did
            // not throw.
            postRequest(
                "/user/device/match", hashMapOf("uid" to user.uid, "imei" to imei), true, false,
                CacheMode.ONLY_NETWORK
            ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
            showIconToast(R.string.bind_success, R.drawable.ic_done)
            startActivity(Intent(this@DeviceScanQRCodeActivity, MyDeviceActivity::class.java).putExtra("arg1", true))
            finish()
        }, {
            showErrorToast(it.getErrorMsg())
        }, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }

    private fun bindDoctor(code: String) {
        val user = UserConfigMMKV.user ?: return
        runTask(this, {
            // Unlike the device bind, success here is the Boolean the server returns. False shows
            // the failure toast and keeps the screen open for another try.
            val success = getRequest(
                "/doctor/bind", hashMapOf("uid" to user.uid, "code" to code), true, false,
                CacheMode.ONLY_NETWORK
            ).toParser(ResultBodyDataParser<Boolean>(typeOf<Boolean>().javaType)).await()
            if (success) {
                showIconToast(R.string.bind_doctor_success, R.drawable.ic_done)
                finish()
            } else showErrorToast(R.string.bind_doctor_failed)
        }, {
            showErrorToast(it.getErrorMsg())
        }, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }
}
