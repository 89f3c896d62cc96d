/*
 * Shows one fence from the host activity on an AMap map and lets the user delete it. The fence and
 * IMEI come from XCardFenceActivity. The fragment draws a marker and a radius circle,
 * reverse-geocodes the centre into an address, and on a confirmed delete posts the fence id and
 * IMEI, then pops back. The fragment forwards its own lifecycle callbacks to the MapView.
 */
package com.zenvolix.xintai.module.medDevice.card.fence

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.forColor
import com.zenvolix.xintai.tools.getAddressDesc
import com.zenvolix.xintai.tools.newAlertDialog
import com.zenvolix.xintai.tools.showIconToast
import com.google.android.material.button.MaterialButton
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class XCardFenceDetailFragment : CommonFragment() {

    val aty: XCardFenceActivity by lazy {
        supportActivity as XCardFenceActivity
    }

    private lateinit var aMap: AMap

    override fun setViewLayout(): Int {
        return R.layout.fragment_sos_fence_detail
    }

    /**
     * onCreate is forwarded to the MapView before the superclass call, so the map view exists
     * before later setup code reads its map.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        requireView().findViewById<MapView>(R.id.fenceMap).onCreate(savedInstanceState)
        super.onLazyInitView(savedInstanceState)
    }

    override fun initialize() {
        setAppBarTitle(R.string.fence_setting)

        aMap = requireView().findViewById<MapView>(R.id.fenceMap).map
        initMap()

        requireView().findViewById<TextView>(R.id.fenceName).text = aty.selectFence?.fenceName
        // With no selected fence the template inserts the null radius, so the label reads "null米".
        requireView().findViewById<TextView>(R.id.fenceRadius).text =
            "${aty.selectFence?.radius}米"

        // A missing fence falls back to coordinate 0,0 and radius 0; the formatted address, or
        // null, is written into the location label.
        runTask({
            val address = getAddressDesc(
                supportActivity,
                LatLonPoint(aty.selectFence?.lat ?: 0.0, aty.selectFence?.lon ?: 0.0),
                aty.selectFence?.radius?.toFloat() ?: 0F
            )
            requireView().findViewById<TextView>(R.id.currentLocation).text =
                address?.regeocodeAddress?.formatAddress
        })
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        requireView().findViewById<MaterialButton>(R.id.deleteFence).setOnClickListener {
            newAlertDialog(R.string.check_delete_fence, {
                runTask({
                    val params = hashMapOf<String, Any?>()
                    params["id"] = aty.selectFence?.id
                    params["imei"] = aty.imei
                    // The request goes to the network only; the body is parsed as Any and
                    // discarded, so only success or a thrown error matters here.
                    postRequest(
                        "/sos-breastpiece/delete/fence",
                        params,
                        true,
                        false,
                        CacheMode.ONLY_NETWORK
                    )
                        .toParser(ResultBodyParser<Any>(typeOf<Any>().javaType))
                        .await()
                    // Reached only when await returns without throwing; pop then goes back to the
                    // previous fragment.
                    showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
                    pop()
                }, null, {
                    showProgressDialog(R.string.operating)
                }, {
                    dismissProgressDialog()
                })
            })
        }
    }

    private fun initMap() {
        val latLng =
            LatLng(aty.selectFence?.lat ?: 0.0, aty.selectFence?.lon ?: 0.0)
        aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15F))
        // All gestures are disabled first so only zoom and scroll, re-enabled below, stay active;
        // rotation and tilt are also switched off explicitly.
        aMap.uiSettings.setAllGesturesEnabled(false)
        aMap.uiSettings.isZoomGesturesEnabled = true
        aMap.uiSettings.isScrollGesturesEnabled = true
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isRotateGesturesEnabled = false
        aMap.uiSettings.isTiltGesturesEnabled = false
        val markerOptions = MarkerOptions()
            .anchor(0.5F, 0.5F)
            .position(latLng)
            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_real_location_point))
        aMap.addMarker(markerOptions)

        // Without a radius the circle falls back to 200 metres, matching the metre unit shown in
        // the radius label.
        val circle = CircleOptions()
            .center(latLng)
            .fillColor(forColor(R.color.theme_alpha_90))
            .strokeWidth(0F)
        aMap.addCircle(circle.radius(aty.selectFence?.radius?.toDouble() ?: 200.0))
    }

    override fun onResume() {
        requireView().findViewById<MapView>(R.id.fenceMap).onResume()
        super.onResume()
    }

    override fun onPause() {
        requireView().findViewById<MapView>(R.id.fenceMap).onPause()
        super.onPause()
    }

    /**
     * Destroys the MapView while the fragment's view still exists, before super tears it down.
     */
    override fun onDestroyView() {
        requireView().findViewById<MapView>(R.id.fenceMap).onDestroy()
        super.onDestroyView()
    }
}
