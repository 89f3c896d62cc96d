/*
 * Shows the detail screen of an SOS device inside MedDeviceInfoActivity: its IMEI, status, last
 * position on a static map with the reverse-geocoded address, three grids of function entries, and
 * an unbind button. doExtra fetches the device record by IMEI and the selected family id, redraws
 * the map marker and text, and stores the record on the host activity. The call entry later reads
 * the SIM number from that stored record. After the first visibility, each later one calls doExtra
 * again, so returning from a sub-screen refreshes the data, and the AMap view receives the
 * fragment's lifecycle calls.
 */
package com.zenvolix.xintai.module.medDevice.sos

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.MedDeviceFun
import com.zenvolix.xintai.entity.MedSosDevice
import com.zenvolix.xintai.loadsir.ListLoadingCallback
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.alarm.AlarmSummaryActivity
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.module.medDevice.MedFun1Adapter
import com.zenvolix.xintai.module.medDevice.MedFun2Adapter
import com.zenvolix.xintai.module.medDevice.card.XCardLocationFragment
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.addPaddingItemDecoration
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.tools.getAddressDesc
import com.zenvolix.xintai.tools.newAlertDialog
import com.zenvolix.xintai.tools.showIconToast
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir

import kotlin.reflect.javaType
import kotlin.reflect.typeOf

import kotlinx.android.synthetic.main.fragment_med_sos_device_detail.*

import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

@OptIn(ExperimentalStdlibApi::class)
class MedSoSDeviceDetailFragment : CommonFragment() {
    /**
     * The cast requires the host activity to be MedDeviceInfoActivity; imei and sosDevice are read
     * from it and shared with the other screens.
     */
    private val aty by lazy { supportActivity as MedDeviceInfoActivity }

    private val medFun1List = getFun1List()
    private val medFun2List = getFun2List()
    private val medFun3List = getFun3List()

    private var isLoaded = false
    private lateinit var loadService: LoadService<Any>

    private lateinit var aMap: AMap

    private lateinit var medFun1Adapter: MedFun1Adapter
    private lateinit var medFun2Adapter: MedFun1Adapter
    private lateinit var medFun3Adapter: MedFun2Adapter

    /**
     * The map view is given its saved state before anything else, as an AMap MapView must have
     * onCreate called before its map is used.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        medSosMap.onCreate(savedInstanceState)
        super.onLazyInitView(savedInstanceState)

    }

    override fun initialize() {
        setAppBarTitle(R.string.device_detail)

        loadService = LoadSir.getDefault().register(nestedScrollView)

        aMap = medSosMap.map

        medFun1Adapter = MedFun1Adapter(supportActivity)
        medSosFun1RecyclerView.adapter = medFun1Adapter
        medFun1Adapter.setData(medFun1List)

        medFun2Adapter = MedFun1Adapter(supportActivity)
        medSosFun2RecyclerView.adapter = medFun2Adapter
        medFun2Adapter.setData(medFun2List)

        medFun3Adapter = MedFun2Adapter(supportActivity)
        medSosFun3RecyclerView.adapter = medFun3Adapter
        medSosFun3RecyclerView.addPaddingItemDecoration()
        medFun3Adapter.setData(medFun3List)

        // All gestures and zoom controls are off, so the map stays a fixed preview; tapping the
        // surrounding layout opens XCardLocationFragment instead.
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isZoomGesturesEnabled = false
        aMap.uiSettings.isRotateGesturesEnabled = false
        aMap.uiSettings.isTiltGesturesEnabled = false
        aMap.uiSettings.isScrollGesturesEnabled = false

        medSosImei.text = "IMEI: ${aty.imei}"
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener { supportActivity.onBackPressedSupport() }
        medSosMapLayout.setOnClickListener {
            start(XCardLocationFragment())
        }

        // Positions 0 to 3 follow the order of the four entries built in getFun1List, so
        // reordering that list changes which screen each tile opens.
        medFun1Adapter.setOnItemClickBlock { _, position, _ ->
            when (position) {
                0 -> {
                    // With no SIM stored, for example before doExtra has finished, the dialog
                    // offers the SIM settings screen instead of dialing.
                    if (aty.sosDevice?.sim.isNullOrEmpty()) {
                        newAlertDialog(
                            R.string.device_phone_not_set,
                            {
                                start(SosSimSetFragment())
                            }
                        )
                    } else {
                        // ACTION_DIAL only opens the dialer with the number filled in, so the user
                        // still confirms the call.
                        startActivity(
                            Intent(Intent.ACTION_DIAL, Uri.parse("tel:${aty.sosDevice?.sim}"))
                        )
                    }
                }
                1 -> {
                    start(SosDrugAlertFragment())
                }
                2 -> {
                    start(SosAlarmSetFragment())
                }
                3 -> {
                    AlarmSummaryActivity.show(supportActivity, 1)
                }
            }
        }
        // getFun2List has a single entry, so every click opens voice settings.
        medFun2Adapter.setOnItemClickBlock { _, _, _ ->
            start(SosVoiceSetFragment())
        }
        // Positions follow getFun3List: family numbers, quick SOS dial, device settings.
        medFun3Adapter.setOnItemClickBlock { _, position, _ ->
            when (position) {
                0 -> start(SosFamilyPhoneFragment())
                1 -> start(SosQuickSosFragment())
                2 -> start(SosSimSetFragment())
            }
        }
        // Unbinding posts the IMEI and selected family id over the network only, bypassing the
        // cache, then shows a toast and closes the whole host activity. The progress dialog is
        // shown and dismissed by the third and fourth lambdas passed to runTask.
        disconnect.setOnClickListener {
            runTask({
                val params = HashMap<String, Any?>()
                params["imei"] = aty.imei
                params["uid"] = UserConfigMMKV.selectedFamilyId
                postRequest(
                    "/ys-device/unbind", params, true, false,
                    CacheMode.ONLY_NETWORK
                ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                showIconToast(R.string.device_disconnected, R.drawable.ic_done)
                aty.finish()
            }, null, {
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        }
    }

    override fun doExtra() {
        runTask({
            val params = HashMap<String, Any?>()
            params["imei"] = aty.imei
            params["uid"] = UserConfigMMKV.selectedFamilyId
            // With this cache mode RxHttp reads the cached response when the network request
            // fails, so the screen can still show the last known record offline.
            val sosDevice = getRequest(
                "/sos-pager/selectPager", params, true, false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(ResultBodyDataParser<MedSosDevice>(typeOf<MedSosDevice>().javaType)).await()
            medSosStatus.text = sosDevice.getStatusStr()
            // A missing coordinate becomes 0.0; for example lat null and lon 116.4 centres the map
            // at (0.0, 116.4).
            val latLng = LatLng(sosDevice.lat ?: 0.0, sosDevice.lon ?: 0.0)
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12f))
            val latLonPoint = LatLonPoint(sosDevice.lat ?: 0.0, sosDevice.lon ?: 0.0)
            // Reverse geocoding searches within 200 metres of the point; a null result or missing
            // formatted address falls back to the unknown-location text.
            val result = aty.getAddressDesc(latLonPoint, 200f)
            val address = result?.regeocodeAddress?.formatAddress ?: forString(R.string.unknown_location)
            // Time and address share one line, separated by a space.
            timeAddress.text = "${sosDevice.lastPositioningTime} $address"
            val markerOption = MarkerOptions().position(latLng)
            markerOption.icon(
                BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_location_stay_point)
            )
            // The marker of an earlier load is removed, so only the current position shows.
            aMap.clear()
            aMap.addMarker(markerOption)
            // Saving the record here is what lets the call entry find the SIM number.
            aty.sosDevice = sosDevice
            loadService.showSuccess()
        }, null, {
            // The loading view is shown in the third lambda passed to runTask, and showSuccess
            // replaces it once the data is drawn.
            loadService.showCallback(ListLoadingCallback::class.java)
        }, {})
    }

    /**
     * The first visible call only sets the flag; each later one reloads through doExtra.
     */
    override fun onSupportVisible() {
        if (isLoaded) {
            doExtra()
        } else {
            isLoaded = true
        }
        super.onSupportVisible()
    }

    override fun onResume() {
        // The map view must receive resume, pause and destroy along with the fragment, or it keeps
        // rendering and holding resources.
        medSosMap.onResume()
        super.onResume()
    }

    override fun onPause() {
        medSosMap.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The map is destroyed with the view, since medSosMap belongs to the view that is going
        // away.
        medSosMap.onDestroy()
        super.onDestroyView()
    }

    /**
     * The labels are shown on the tiles, and their order sets the positions matched in bindEvent.
     */
    private fun getFun1List() = mutableListOf(
        MedDeviceFun(R.mipmap.ic_calling, "打电话"),
        MedDeviceFun(R.mipmap.ic_drug_alert, "服药提醒"),
        MedDeviceFun(R.mipmap.ic_alarm_alert, "闹钟设置"),
        MedDeviceFun(R.mipmap.ic_alarm_record, "警报记录")
    )

    private fun getFun2List() = mutableListOf(
        MedDeviceFun(R.mipmap.ic_voice_control, "声控设置")
    )

    /**
     * An icon id of 0 is passed for all three entries; MedFun2Adapter shows them as rows with
     * padding decoration.
     */
    private fun getFun3List() = mutableListOf(
        MedDeviceFun(0, "亲情号码"),
        MedDeviceFun(0, "快捷拨号（sos）"),
        MedDeviceFun(0, "设备设置")
    )

    override fun setViewLayout() = R.layout.fragment_med_sos_device_detail

}
