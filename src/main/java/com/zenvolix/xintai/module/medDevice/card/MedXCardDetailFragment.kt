/*
 * Shows one device's detail screen inside MedDeviceInfoActivity: two grids of function entries, a
 * map preview of the last position, the status, battery and IMEI, and an unbind button. initialize
 * sets up the adapters and locks the map, bindEvent sends taps to other screens, and doExtra
 * fetches the device record, places the map marker, resolves an address and stores the device on
 * the host activity. The MapView receives the fragment's lifecycle calls by hand. onSupportVisible
 * re-runs doExtra on every visibility after the first.
 */
package com.zenvolix.xintai.module.medDevice.card

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.MedDeviceFun
import com.zenvolix.xintai.entity.MedSosDevice
import com.zenvolix.xintai.loadsir.ListErrorCallback
import com.zenvolix.xintai.loadsir.ListLoadingCallback
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.alarm.AlarmSummaryActivity
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.module.medDevice.MedFun1Adapter
import com.zenvolix.xintai.module.medDevice.MedFun2Adapter
import com.zenvolix.xintai.module.medDevice.card.fence.XCardFenceActivity
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.getErrorMsg
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.addPaddingItemDecoration
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.tools.getAddressDesc
import com.zenvolix.xintai.tools.showErrorToast
import com.zenvolix.xintai.tools.showIconToast
import com.google.android.material.button.MaterialButton
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class MedXCardDetailFragment: CommonFragment() {

    private lateinit var medFun1Adapter: MedFun1Adapter
    /**
     * Built when the fragment is constructed. The entry order must match the index cases in
     * bindEvent's first click handler.
     */
    private val medFun1List = getFun1List()
    private lateinit var medFun2Adapter: MedFun2Adapter
    private val medFun2List = getFun2List()
    private lateinit var aMap: AMap
    private lateinit var loadService: LoadService<Any>
    /**
     * Stays false until the first onSupportVisible, so that first call does not trigger a reload.
     */
    private var isLoaded = false
    /**
     * The cast throws ClassCastException if the fragment is hosted by any other activity.
     */
    internal val aty by lazy {
        supportActivity as MedDeviceInfoActivity
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        // The MapView receives the saved state before the base class continues, so the map is
        // created before later setup reads it.
        requireView().findViewById<MapView>(R.id.xCardMap).onCreate(savedInstanceState)
        super.onLazyInitView(savedInstanceState)
    }

    override fun initialize() {
        setAppBarTitle(R.string.device_detail)
        loadService = LoadSir.getDefault().register(requireView().findViewById<NestedScrollView>(R.id.nestedScrollView))
        medFun1Adapter = MedFun1Adapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.xCardFun1RecyclerView).adapter = medFun1Adapter
        medFun1Adapter.setData(medFun1List)

        medFun2Adapter = MedFun2Adapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.xCardFun2RecyclerView).adapter = medFun2Adapter
        requireView().findViewById<RecyclerView>(R.id.xCardFun2RecyclerView).addPaddingItemDecoration()
        medFun2Adapter.setData(medFun2List)

        // All gestures are turned off, so the map works as a fixed preview. Taps on its container
        // open XCardLocationFragment instead.
        aMap = requireView().findViewById<MapView>(R.id.xCardMap).map
        aMap.uiSettings.apply {
            isZoomControlsEnabled = false
            isZoomGesturesEnabled = false
            isRotateGesturesEnabled = false
            isTiltGesturesEnabled = false
            isScrollGesturesEnabled = false
        }
        requireView().findViewById<TextView>(R.id.xCardImei).text = "IMEI: ${aty.imei}"
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<ConstraintLayout>(R.id.xCardMapLayout).setOnClickListener {
            start(XCardLocationFragment())
        }
        // The index i is the tapped position in medFun1List, and cases 0 to 3 follow the order of
        // getFun1List. Any other index does nothing.
        medFun1Adapter.onItemClickBlock = { _, i,_ ->
            when(i) {
                0 -> {
                    start(XCardFootPrintFragment())
                }
                1 -> {
                    // Throws NullPointerException if the host activity's imei is null.
                    XCardFenceActivity.show(supportActivity, aty.imei!!)
                }
                2 -> {
                    start(XCardFamilyPhoneFragment())
                }
                3 -> {
                    AlarmSummaryActivity.show(supportActivity, 2)
                }
            }
        }
        // The indices follow getFun2List's two entries in order.
        medFun2Adapter.onItemClickBlock = { _, i, _ ->
            when(i) {
                0 -> {
                    start(XCardPhoneRecordFragment())
                }
                1 -> {
                    start(XCardIntervalFragment())
                }
            }
        }
        requireView().findViewById<MaterialButton>(R.id.disconnect).setOnClickListener {
            // The lambdas passed to runTask are, in order: the work, the error handler (none
            // here), the start step that shows the progress dialog, and the end step that
            // dismisses it.
            runTask({
                val param = HashMap<String, Any?>()
                param["imei"] = aty.imei
                param["uid"] = UserConfigMMKV.getSelectedFamilyId()
                // ONLY_NETWORK means the unbind is never answered from cache.
                postRequest("/ys-device/unbind", param, true, false, CacheMode.ONLY_NETWORK)
                    .toParser(ResultBodyParser<Any>(typeOf<Any>().javaType))
                    .await()
                // Reached only if await returns without throwing. The host activity then closes
                // because the device is no longer bound.
                showIconToast(R.string.device_disconnected, R.drawable.ic_done)
                aty.finish()
            }, null, {
                showProgressDialog(R.string.operating)
            }, { dismissProgressDialog() })
        }
    }

    override fun doExtra() {
        runTask({
            val param = HashMap<String, Any?>()
            param["imei"] = aty.imei
            param["uid"] = UserConfigMMKV.getSelectedFamilyId()
            // Tries the network first and falls back to the cached response if the request fails,
            // so stale data can still fill the screen.
            val device: MedSosDevice = getRequest("/sos-pager/selectPager", param, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .toParser(ResultBodyDataParser<MedSosDevice>(typeOf<MedSosDevice>().javaType))
                .await()
            requireView().findViewById<TextView>(R.id.xCardStatus).text = device.getStatusStr()
            // A missing coordinate becomes 0.0. With no position, the map centres on (0, 0) and
            // the address lookup uses that point.
            val lat = device.lat ?: 0.0
            val lon = device.lon ?: 0.0
            // The first move centres the camera and the second sets zoom level 12, so the preview
            // keeps the same scale on every reload.
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(lat, lon)))
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12f))
            // Reverse geocodes the point with a 200 radius. A null result, or a null address
            // inside it, falls back to the unknown_location string.
            val address = aty.getAddressDesc(LatLonPoint(lat, lon), 200f)
                ?.regeocodeAddress?.formatAddress ?: forString(R.string.unknown_location)
            requireView().findViewById<TextView>(R.id.timeAddress).text = "${device.lastPositioningTime} $address"
            val markerOption = MarkerOptions()
                .position(LatLng(lat, lon))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location_stay_point))
            // Every reload redraws the device's one marker, so the previous one is cleared first.
            aMap.clear()
            aMap.addMarker(markerOption)
            // Saves the device on the host activity so other code using aty can read it. The
            // battery label below reads it back from there, and a null value shows as "0%".
            aty.sosDevice = device
            requireView().findViewById<TextView>(R.id.xCardBattery).text = "${aty.sosDevice?.quantityOfElectricity ?: 0}%"
            // Shown only after every view has been filled. A failure switches the layout to the
            // error callback instead.
            loadService.showSuccess()
        }, {
            showErrorToast(it.getErrorMsg())
            loadService.showCallback(ListErrorCallback::class.java)
        }, {
            loadService.showCallback(ListLoadingCallback::class.java)
        }, {})
    }

    override fun onSupportVisible() {
        // The first visible event only sets the flag. Each later return to this fragment, for
        // example coming back from a pushed fragment, fetches the data again.
        if (isLoaded) doExtra() else isLoaded = true
        super.onSupportVisible()
    }

    private fun getFun1List(): MutableList<MedDeviceFun> {
        return mutableListOf(
            MedDeviceFun(R.mipmap.ic_med_foot_print, "\u67e5\u770b\u8db3\u8ff9"),
            MedDeviceFun(R.mipmap.ic_med_fence_setting, "\u56f4\u680f\u8bbe\u7f6e"),
            MedDeviceFun(R.mipmap.ic_med_family_phone, "\u4eb2\u53cb\u53f7\u7801"),
            MedDeviceFun(R.mipmap.ic_med_alarm_record, "\u8b66\u62a5\u8bb0\u5f55")
        )
    }

    private fun getFun2List(): MutableList<MedDeviceFun> {
        return mutableListOf(
            MedDeviceFun(0, "\u901a\u8bdd\u8bb0\u5f55"),
            MedDeviceFun(0, "\u5b9a\u4f4d\u9891\u7387")
        )
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_med_x_card_detail
    }

    override fun onResume() {
        // The MapView is resumed before the base class, matching the pause order below.
        requireView().findViewById<MapView>(R.id.xCardMap).onResume()
        super.onResume()
    }

    override fun onPause() {
        requireView().findViewById<MapView>(R.id.xCardMap).onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Destroys the map while the view still exists, since requireView would throw after the
        // view is gone.
        requireView().findViewById<MapView>(R.id.xCardMap).onDestroy()
        super.onDestroyView()
    }

}
