/*
 * Shows one sleep radar device's details inside MedDeviceInfoActivity, reading the IMEI from that
 * host activity and storing the fetched device back on it. initialize sets up a loading wrapper
 * and a three-entry menu, bindEvent wires navigation and the unbind button, and doExtra fetches
 * status and address. onSupportVisible calls doExtra again on each later return, so the fields
 * refresh after the menu screens are closed.
 */
package com.zenvolix.xintai.module.medDevice.sleepRadar

import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.MedDeviceFun
import com.zenvolix.xintai.entity.SleepRadarDevice
import com.zenvolix.xintai.loadsir.ListLoadingCallback
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.alarm.AlarmSummaryActivity
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.module.medDevice.MedFun2Adapter
import com.zenvolix.xintai.module.medDevice.RadarAddressSetFragment
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.showIconToast
import com.google.android.material.button.MaterialButton
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import kotlin.reflect.typeOf
import kotlin.reflect.javaType
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

@OptIn(ExperimentalStdlibApi::class)
class SleepRadarDetailFragment : CommonFragment() {
    /**
     * Stays false until the first onSupportVisible, so that first visibility only sets the flag
     * and does not fetch.
     */
    private var isLoaded = false
    /**
     * Wraps the scroll view, so the loading callback covers the whole content until showSuccess
     * runs.
     */
    private lateinit var loadService: LoadService<Any>
    private lateinit var sleepRadarAdapter: MedFun2Adapter
    /**
     * The cast runs on first access and fails if the fragment is hosted by any other activity
     * type.
     */
    val aty by lazy { supportActivity as MedDeviceInfoActivity }
    override fun initialize() {
        setAppBarTitle(R.string.device_detail)
        loadService = LoadSir.getDefault().register(requireView().findViewById<NestedScrollView>(R.id.nestedScrollView))
        sleepRadarAdapter = MedFun2Adapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.sleepRadarRecyclerView).adapter = sleepRadarAdapter
        sleepRadarAdapter.setData(getFunList())
        requireView().findViewById<TextView>(R.id.sleepRadarImei).text = "IMEI: ${aty.imei}"
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        // Positions follow the order in getFunList, so reordering that list changes which screen
        // each row opens. Any other position does nothing.
        sleepRadarAdapter.setOnItemClickBlock { _, position, _ ->
            when (position) {
                0 -> {
                    start(RadarAddressSetFragment())
                }
                1 -> {
                    start(SleepRadarCmdFragment())
                }
                2 -> {
                    AlarmSummaryActivity.show(supportActivity, 3)
                }
            }
        }
        requireView().findViewById<MaterialButton>(R.id.disconnect).setOnClickListener {
            // Toast and finish run only after the unbind request awaits without throwing. The uid
            // here is the selected family id, while doExtra sends the user's uid.
            runTask({
                val params = hashMapOf<String, Any?>()
                params["imei"] = aty.imei
                params["uid"] = UserConfigMMKV.getSelectedFamilyId()
                postRequest("/ys-device/unbind", params, true, false, CacheMode.ONLY_NETWORK)
                    .toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                showIconToast(R.string.device_disconnected, R.drawable.ic_done)
                aty.finish()
            }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
        }
    }

    override fun doExtra() {
        runTask({
            val params = hashMapOf<String, Any?>()
            params["imei"] = aty.imei
            params["uid"] = UserConfigMMKV.getUser()?.uid
            params["familyUserId"] = UserConfigMMKV.getUser()?.uid
            // Tries the network first and falls back to the cached response if the request fails.
            // The result is kept on the host activity, where the screens opened from the menu can
            // reach the same device.
            aty.sleepRadarDevice = getRequest("/sleep-radar/selectSleepRadar", params, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .toParser(ResultBodyDataParser<SleepRadarDevice>(typeOf<SleepRadarDevice>().javaType)).await()
            requireView().findViewById<TextView>(R.id.deviceStatus).text = "设备状态: ${aty.sleepRadarDevice?.statusStr}"
            // Joins the address parts with no separators, for example "A"+"B"+"C"+"12" gives
            // "ABC12". A null address sets the text to null.
            requireView().findViewById<TextView>(R.id.deviceAddress).text = aty.sleepRadarDevice?.deviceAddress?.let { "${it.provinceName}${it.cityName}${it.areaName}${it.address}" }
            loadService.showSuccess()
        }, null, { loadService.showCallback(ListLoadingCallback::class.java) }, { dismissProgressDialog() })
    }

    override fun onSupportVisible() {
        // Fetches again only on the second and later visibilities.
        if (isLoaded) {
            doExtra()
        } else {
            isLoaded = true
        }
        super.onSupportVisible()
    }

    override fun setViewLayout(): Int = R.layout.fragment_sleep_radar_detail

    /**
     * Each entry is built with 0 as its first argument. The list order fixes the click positions
     * used in bindEvent.
     */
    private fun getFunList(): MutableList<MedDeviceFun> {
        return mutableListOf(
                MedDeviceFun(0, "定装点位"),
                MedDeviceFun(0, "设备指令"),
                MedDeviceFun(0, "警报记录")
        )
    }
}
