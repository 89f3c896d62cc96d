/*
 * Lets the user place a circular fence on an AMap view and submit it for the device whose imei the
 * host activity holds. The user pans the map under a marker that stays at one screen pixel. Each
 * finished camera move after the first stores the camera target in lastLat/lastLon,
 * reverse-geocodes it into the address label and redraws the marker and circle. A picker sets the
 * radius and an input dialog sets the name. The commit button posts name, imei, coordinates and
 * radius, then pops the fragment, and the MapView gets its lifecycle calls from the fragment's own
 * callbacks.
 */
package com.zenvolix.xintai.module.medDevice.card.fence

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.common.DistancePickerDialogFragment
import com.zenvolix.xintai.mmkv.AppConfigMMKV
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.forColor
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.tools.getAddressDesc
import com.zenvolix.xintai.tools.newInputDialog
import com.zenvolix.xintai.tools.showErrorToast
import com.zenvolix.xintai.tools.showIconToast
import com.google.android.material.button.MaterialButton
import com.jstudio.jkit.LogKit
import com.jstudio.jkit.ToastKit
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class XCardFenceAddFragment : CommonFragment() {

    private lateinit var aMap: AMap
    private lateinit var fixMarker: Marker
    /**
     * Cast on first use, so the host must be an XCardFenceActivity or reading imei on commit
     * throws.
     */
    private val aty: XCardFenceActivity by lazy {
        supportActivity as XCardFenceActivity
    }
    /**
     * Fence radius in meters, the label appends 米. It is shown truncated to an int but sent as the
     * double.
     */
    var radius = 200.0
    /**
     * Seeded from the stored location and overwritten by each counted camera move. These
     * coordinates are the ones sent on commit.
     */
    var lastLat = AppConfigMMKV.lat
    var lastLon = AppConfigMMKV.lng
    /**
     * Computed once, on first access, as the screen pixel of lastLat/lastLon at that moment. Later
     * redraws reuse that pixel even after lastLat/lastLon change, and aMap must already be
     * assigned when it is first read.
     */
    private val fixPoint: Point by lazy {
        aMap.projection.toScreenLocation(LatLng(lastLat, lastLon))
    }
    private val markerOptions: MarkerOptions by lazy {
        MarkerOptions().apply {
            draggable(false)
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        // The MapView needs onCreate with the saved state before its map is used, so it is called
        // ahead of super.
        requireView().findViewById<MapView>(R.id.fenceMap).onCreate(savedInstanceState)
        super.onLazyInitView(savedInstanceState)
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_sos_fence_add
    }

    override fun initialize() {
        setAppBarTitle(R.string.fence_setting)
        // aMap is lateinit, and doExtra, setMarkerAndRange and fixPoint all depend on this
        // assignment.
        aMap = requireView().findViewById<MapView>(R.id.fenceMap).map
        requireView().findViewById<TextView>(R.id.fenceRadius).text =
            radius.toInt().toString() + "米"
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<LinearLayout>(R.id.fenceRadiusLayout).setOnClickListener {
            // The picker opens at the current radius. The chosen value updates radius and the
            // label, then the circle is redrawn at the new size.
            DistancePickerDialogFragment.show(parentFragmentManager, radius.toInt()) {
                radius = it.toDouble()
                requireView().findViewById<TextView>(R.id.fenceRadius).text = "$it" + "米"
                setMarkerAndRange()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.fenceNameLayout).setOnClickListener {
            newInputDialog(R.string.fence_name, R.string.hint_plz_input) {
                requireView().findViewById<TextView>(R.id.fenceName).text = it.toString()
            }
        }

        requireView().findViewById<MaterialButton>(R.id.commitFence).setOnClickListener {
            // The first lambda is the work; the third and fourth show and dismiss the progress
            // dialog around it.
            runTask({
                val fenceName = requireView().findViewById<TextView>(R.id.fenceName).text
                // An empty name returns from the task before the request, so nothing is posted.
                if (fenceName.isNullOrEmpty()) {
                    showErrorToast(R.string.plz_input_fence_name)
                    return@runTask
                }
                // Sends the last counted camera target, not the device's live location. With no
                // map move yet, the stored AppConfigMMKV values are sent.
                postRequest(
                    "/sos-breastpiece/add/fence",
                    hashMapOf(
                        "fenceName" to requireView().findViewById<TextView>(R.id.fenceName).text.toString(),
                        "imei" to aty.imei,
                        "lat" to lastLat,
                        "lon" to lastLon,
                        "radius" to radius
                    ),
                    true,
                    false,
                    CacheMode.ONLY_NETWORK
                ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                // Reached only if await returns without throwing.
                showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
                pop()
            }, null, {
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        }


    }

    override fun doExtra() {
        // Zero or negative stored coordinates skip this move. Otherwise the camera target is
        // placed 0.001 degree of latitude north of the stored point.
        if (lastLat > 0 && lastLon > 0) {
            aMap.moveCamera(
                CameraUpdateFactory.changeLatLng(
                    LatLng(
                        lastLat + 0.001, lastLon
                    )
                )
            )
        }
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isGestureScaleByMapCenter = true
        aMap.uiSettings.isRotateGesturesEnabled = false
        aMap.uiSettings.isTiltGesturesEnabled = false
        // This listener only logs, and toasts when a fix is not positive in both latitude and
        // longitude. It never changes lastLat/lastLon.
        aMap.addOnMyLocationChangeListener {
            LogKit.d("location", "${it.latitude}:${it.longitude}")
            if (!(it.latitude > 0 && it.longitude > 0)) {
                ToastKit.show(R.string.location_fail_tip)
            }
        }
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16f))
        aMap.myLocationStyle = MyLocationStyle()
            .strokeColor(Color.TRANSPARENT)
            .radiusFillColor(Color.TRANSPARENT)
            .myLocationType(1)
            .myLocationIcon(
                BitmapDescriptorFactory.fromResource(
                    R.mipmap.ic_real_location_point
                )
            )
        aMap.isMyLocationEnabled = true
        aMap.addOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            // Incremented only while below 1, so once it reaches 1 every later finish passes the
            // check.
            var changeCount = 0
            override fun onCameraChange(position: CameraPosition) {

            }

            override fun onCameraChangeFinish(position: CameraPosition) {
                LogKit.d("count", "count: $changeCount")
                // The first camera change comes from the initial positioning and is skipped
                if (changeCount < 1) {
                    changeCount++
                    return
                }
                // From the second finished move on, the camera target becomes the fence center.
                lastLat = position.target.latitude
                lastLon = position.target.longitude
                getAddress(LatLonPoint(lastLat, lastLon))
            }

        })
    }

    /**
     * Removes the previous overlays, then adds one marker at the fixPoint pixel and a circle of
     * radius meters around the marker's resolved map position. The circle therefore follows the
     * marker's pixel, not lastLat/lastLon directly.
     */
    internal fun setMarkerAndRange() {
        aMap.clear(true)
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_choose_location_point))
        fixMarker = aMap.addMarker(markerOptions)
        fixMarker.setPositionByPixels(fixPoint.x, fixPoint.y)
        aMap.addCircle(
            CircleOptions().center(fixMarker.position)
                .fillColor(forColor(R.color.theme_alpha_90)).strokeWidth(0f).radius(radius)
        )
    }

    private fun getAddress(latLng: LatLonPoint) {
        showProgressDialog(R.string.loading)
        // Turns the new target into a screen point and makes it the map's center point before the
        // address lookup starts.
        val centerPoint = aMap.projection.toScreenLocation(LatLng(latLng.latitude, latLng.longitude))
        aMap.setPointToCenter(centerPoint.x, centerPoint.y)
        // When the lookup finishes, the label shows the formatted address, or unknown_location if
        // none is returned. The dialog is dismissed and the marker and circle are redrawn.
        runTask(lifecycleScope) {
            val address = getAddressDesc(supportActivity, latLng, radius.toFloat())
            requireView().findViewById<TextView>(R.id.currentLocation).text =
                address?.regeocodeAddress?.formatAddress ?: forString(R.string.unknown_location)
            dismissProgressDialog()
            setMarkerAndRange()
        }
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
     * Forwarded before super while the view still exists, since requireView needs it.
     */
    override fun onDestroyView() {
        requireView().findViewById<MapView>(R.id.fenceMap).onDestroy()
        super.onDestroyView()
    }
}
