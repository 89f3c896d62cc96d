/*
 * Shows the detail screen for a fall radar device whose IMEI comes from the host
 * MedDeviceInfoActivity. initialize builds a three-entry function list, and bindEvent routes each
 * tapped position to a sub-screen or the alarm summary. doExtra fetches the device record into the
 * host activity's fallRadarDevice, then fills the status and address rows. The disconnect button
 * posts an unbind request and closes the host activity once it succeeds.
 */
package com.zenvolix.xintai.module.medDevice.fallRadar

import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.FallRadarDevice
import com.zenvolix.xintai.entity.MedDeviceFun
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
import com.zenvolix.xintai.tools.addPaddingItemDecoration
import com.zenvolix.xintai.tools.showIconToast
import com.google.android.material.button.MaterialButton
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

@OptIn(ExperimentalStdlibApi::class)
class FallRadarDetailFragment :  CommonFragment(){
    /**
     * Stays false until the first onSupportVisible, so that call is skipped and only later returns
     * to visibility reload the device.
     */
    private var isLoaded = false

    private lateinit var loadService: LoadService<Any>

    private lateinit var fallRadarFun2Adapter: MedFun2Adapter

    /**
     * The cast happens on first access, so hosting this fragment in any other activity throws
     * ClassCastException there.
     */
    private val aty by lazy { supportActivity as MedDeviceInfoActivity }

    override fun setViewLayout(): Int = R.layout.fragment_fall_radar_detail

    override fun initialize() {
        setAppBarTitle(R.string.device_detail)
        // Wraps the scroll view so doExtra can swap its content between the loading callback and
        // success.
        loadService = LoadSir.getDefault().register(requireView().findViewById<NestedScrollView>(R.id.nestedScrollView))
        fallRadarFun2Adapter = MedFun2Adapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.fallRadarFunRecyclerView).adapter =
            fallRadarFun2Adapter
        requireView().findViewById<RecyclerView>(R.id.fallRadarFunRecyclerView).addPaddingItemDecoration()
        fallRadarFun2Adapter.setData(getFunList())

        requireView().findViewById<TextView>(R.id.fallRadarImei).text = "IMEI: "+aty.imei
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { _ ->
            supportActivity.onBackPressedSupport()
        }

        // Positions follow the order of getFunList (address, commands, alarm records), so
        // reordering that list changes where each tap leads.
        fallRadarFun2Adapter.setOnItemClickBlock { _, position, _ ->
            when (position){
                0->{
                    start(RadarAddressSetFragment())
                }
                1->{
                    start(FallRadarCmdFragment())
                }
                2->{
                    AlarmSummaryActivity.show(supportActivity,4)
                }
            }
        }

        requireView().findViewById<MaterialButton>(R.id.disconnect).setOnClickListener {
            // The toast and finish only run after await returns, so the screen stays open if the
            // unbind request fails; the progress dialog covers the call either way.
            runTask({
                postRequest(
                    "/ys-device/unbind",
                    hashMapOf("imei" to aty.imei, "uid" to UserConfigMMKV.selectedFamilyId),
                    true,
                    false,
                    CacheMode.ONLY_NETWORK
                ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                showIconToast(R.string.device_disconnected, R.drawable.ic_done)
                aty.finish()
            }, null, onStart = {
                showProgressDialog(R.string.operating)
            }, onEnd = {
                dismissProgressDialog()
            })
        }
    }

    override fun doExtra() {
        runTask({
            // Stored on the host activity rather than in this fragment, so the activity keeps the
            // latest record; on network failure the cached response is used.
            aty.fallRadarDevice = getRequest(
                "/fall/radar/selectFallRadar",
                hashMapOf("imei" to aty.imei, "uid" to UserConfigMMKV.selectedFamilyId),
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(ResultBodyDataParser<FallRadarDevice>(typeOf<FallRadarDevice>().javaType)).await()

            // Only an isBind of exactly true shows connected; a null device or flag shows not
            // connected.
            requireView().findViewById<TextView>(R.id.deviceStatus).text =
                    "设备状态: ${if (aty.fallRadarDevice?.device?.isBind == true) "已连接" else "未连接"}"
            // If deviceAddress is null, the text is set to null and the row shows empty.
            requireView().findViewById<TextView>(R.id.deviceAddress).text =
                aty.fallRadarDevice?.deviceAddress?.let {
                    "${it.provinceName}${it.cityName}${it.areaName}${it.address}"
                }

            loadService.showSuccess()
        }, null, onStart = {
            loadService.showCallback(ListLoadingCallback::class.java)
        }, onEnd = {
        })
    }

    override fun onSupportVisible() {
        if (isLoaded){
            doExtra()
        }else{
            isLoaded = true
        }
        super.onSupportVisible()
    }

    /**
     * Each label's index is the position matched in the click handler in bindEvent.
     */
    private fun getFunList() = mutableListOf(
        MedDeviceFun(0, "定装点位"),
        MedDeviceFun(0, "设备指令"),
        MedDeviceFun(0, "警报记录")
    )

}
