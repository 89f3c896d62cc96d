/*
 * Lets the user set the volume of the hosting activity's device. The slider starts at the device's
 * stored voice value. Save posts the slider value to setVolume, confirms with a toast, waits the
 * activity's cmdDelay and then pops back.
 */
package com.zenvolix.xintai.module.medDevice.card

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.showIconToast

import kotlinx.android.synthetic.main.fragment_x_card_voice_set.*
import kotlinx.coroutines.delay

import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

class XCardVoiceSetFragment : CommonFragment() {

  val aty: MedDeviceInfoActivity by lazy {
    supportActivity as MedDeviceInfoActivity
  }

  override fun setViewLayout(): Int {
    return R.layout.fragment_x_card_voice_set
  }

  override fun initialize() {
    setAppBarTitle("声音设置")
    // Falls back to 1 when there is no device or its voice is null.
    voiceSlider.value = (aty.sosDevice?.voice ?: 1).toFloat()
  }


  override fun bindEvent() {
    appBarLeftButton.setOnClickListener {
      supportActivity.onBackPressedSupport()
    }

    save.setOnClickListener {
      runTask(this, {
        val params = HashMap<String, Any?>().apply {
          put("deviceId", aty.sosDevice?.deviceId)
          // The float slider value is truncated, so 3.0f is sent as 3.
          put("volume", voiceSlider.value.toInt())
        }
        postRequest(
          "/sos-breastpiece/setVolume", params, true, false,
          CacheMode.ONLY_NETWORK
        ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()

        showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
        // Runs only after the request succeeds, so pop is delayed until the command has been
        // accepted.
        delay(aty.cmdDelay)
        pop()
      }, null, {
        showProgressDialog(R.string.operating)
      }, {
        dismissProgressDialog()
      })
    }
  }
}
