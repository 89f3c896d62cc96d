/*
 * Edits the three family contacts, each a name and a phone, of the SOS device held by the hosting
 * MedDeviceInfoActivity. initialize fills six inputs from the activity's sosDevice, and bindEvent
 * gives each row a save button that reads that row and passes its slot number, 1 to 3, to
 * setFamilyPhone. setFamilyPhone checks the two values, then posts that single slot inside
 * runTask, which is also given lambdas that show and dismiss a progress dialog. The activity,
 * reached through aty, supplies both the stored device and the IMEI sent with each request.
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

class SosFamilyPhoneFragment : CommonFragment() {

    /**
     * The cast is lazy, so it runs on first use and throws ClassCastException if the host is any
     * other activity.
     */
    private val aty: MedDeviceInfoActivity by lazy { supportActivity as MedDeviceInfoActivity }

    override fun setViewLayout(): Int = R.layout.fragment_sos_family_phone

    override fun initialize() {
        setAppBarTitle("亲情号码")
        // A null sosDevice or a null field both leave the input empty rather than showing "null".
        requireView().findViewById<EditText>(R.id.family1Name).setText(aty.sosDevice?.familyName1 ?: "")
        requireView().findViewById<EditText>(R.id.family2Name).setText(aty.sosDevice?.familyName2 ?: "")
        requireView().findViewById<EditText>(R.id.family3Name).setText(aty.sosDevice?.familyName3 ?: "")
        requireView().findViewById<EditText>(R.id.family1Phone).setText(aty.sosDevice?.familyPhone1 ?: "")
        requireView().findViewById<EditText>(R.id.family2Phone).setText(aty.sosDevice?.familyPhone2 ?: "")
        requireView().findViewById<EditText>(R.id.family3Phone).setText(aty.sosDevice?.familyPhone3 ?: "")
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        // Each button reads only its own row, so saving slot 1 sends nothing about slots 2 and 3.
        requireView().findViewById<MaterialButton>(R.id.save1).setOnClickListener {
            val name = requireView().findViewById<EditText>(R.id.family1Name).text?.toString()
            val phone = requireView().findViewById<EditText>(R.id.family1Phone).text?.toString()
            setFamilyPhone(1, name, phone)
        }
        requireView().findViewById<MaterialButton>(R.id.save2).setOnClickListener {
            val name = requireView().findViewById<EditText>(R.id.family2Name).text?.toString()
            val phone = requireView().findViewById<EditText>(R.id.family2Phone).text?.toString()
            setFamilyPhone(2, name, phone)
        }
        requireView().findViewById<MaterialButton>(R.id.save3).setOnClickListener {
            val name = requireView().findViewById<EditText>(R.id.family3Name).text?.toString()
            val phone = requireView().findViewById<EditText>(R.id.family3Phone).text?.toString()
            setFamilyPhone(3, name, phone)
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    private fun setFamilyPhone(order: Int, name: String?, phone: String?) {
        // Both values are required; a value of only spaces still passes, since only emptiness is
        // checked.
        if (name.isNullOrEmpty() || phone.isNullOrEmpty()) {
            showErrorToast(R.string.plz_finish_input_content)
            return
        }
        runTask(this, {
            val params = hashMapOf<String, Any?>()
            params["order"] = order
            // The field keys carry the slot number, so order 2 sends "familyName2" and
            // "familyPhone2" next to "order" = 2.
            params["familyName$order"] = name
            params["familyPhone$order"] = phone
            // The uid comes from the stored user and is null when no user is stored.
            params["uid"] = UserConfigMMKV.user?.uid
            params["imei"] = aty.imei
            // Sent to the network only; a failed request is not answered from the cache.
            val request = postRequest(
                "/sos-pager/family/phone",
                params,
                true,
                false,
                CacheMode.ONLY_NETWORK
            )
            // typeOf needs the ExperimentalStdlibApi opt-in on this method, and the parsed body is
            // not used.
            request.toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
            // Reached only when await returns normally; if it throws, the success toast is
            // skipped.
            showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
        }, null, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }
}
