/*
 * Shows a medical card device's last known position on an AMap map and lets the user ask the
 * device to report a new one. The coordinates, device ID and last fix time all come from the host
 * MedDeviceInfoActivity's sosDevice. The map is centred on that position and marked, and a
 * background task reverse-geocodes it into an address line. The MapView's create, resume, pause
 * and destroy callbacks are forwarded from the fragment's own. The refresh icon and the locate-now
 * button share one request path, which sends the open-GPS command.
 */
package com.zenvolix.xintai.module.medDevice.card

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.tools.getAddressDesc
import com.zenvolix.xintai.tools.showIconToast
import com.google.android.material.button.MaterialButton
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.typeOf
import kotlin.reflect.jvm.javaType

class XCardLocationFragment : CommonFragment() {

    private lateinit var aMap: AMap

    /**
     * The cast is resolved on first use and throws if the fragment is hosted by any other activity
     * type.
     */
    val aty by lazy { supportActivity as MedDeviceInfoActivity }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        // AMap's MapView needs onCreate with the saved state before its map is used, so it is
        // forwarded ahead of the superclass handler.
        requireView().findViewById<MapView>(R.id.xCardMap).onCreate(savedInstanceState)
        super.onLazyInitView(savedInstanceState)
    }

    override fun initialize() {
        setAppBarTitle(R.string.now_location)
        aMap = requireView().findViewById<MapView>(R.id.xCardMap).map
        aMap.uiSettings.isZoomControlsEnabled = false

        requireView().findViewById<TextView>(R.id.lastLocationTime).text =
            "上次定位: ${aty.sosDevice?.lastPositioningTime}"

        // A missing device or coordinate falls back to 0.0, so the camera and the marker land at
        // latitude 0, longitude 0.
        val lat = aty.sosDevice?.lat ?: 0.0
        val lon = aty.sosDevice?.lon ?: 0.0
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(lat, lon)))

        // Reverse-geocode the last known position within a 200 m radius
        runTask({
            val result = getAddressDesc(aty, LatLonPoint(lat, lon), 200f)
            // A null geocode result or missing address sets the text to null, which leaves the
            // address line empty.
            requireView().findViewById<TextView>(R.id.lastLocationAddress).text =
                result?.regeocodeAddress?.formatAddress
        })

        aMap.addMarker(MarkerOptions().apply {
            position(LatLng(lat, lon))
            icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location_stay_point))
        })
    }

    override fun onResume() {
        requireView().findViewById<MapView>(R.id.xCardMap).onResume()
        super.onResume()
    }

    override fun onPause() {
        requireView().findViewById<MapView>(R.id.xCardMap).onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        requireView().findViewById<MapView>(R.id.xCardMap).onDestroy()
        super.onDestroyView()
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton)
            .setOnClickListener {
                supportActivity.onBackPressedSupport()
            }
        requireView().findViewById<ImageView>(R.id.refreshMap)
            .setOnClickListener {
                // Refresh only clicks locate-now, so changes to the request made there apply to
                // both controls.
                requireView().findViewById<MaterialButton>(R.id.locateNow).performClick()
            }

        requireView().findViewById<ImageView>(R.id.locateDevice)
            .setOnClickListener {
                val lat = aty.sosDevice?.lat ?: 0.0
                val lon = aty.sosDevice?.lon ?: 0.0
                // This re-centres on the coordinates already held by the activity and does not
                // fetch new ones.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(lat, lon)))
            }

        requireView().findViewById<MaterialButton>(R.id.locateNow)
            .setOnClickListener {
                runTask(
                    {
                        // The open-GPS command is sent as a GET with the device ID, and
                        // ONLY_NETWORK skips any cached response.
                        getRequest(
                            "/sos-pager/openGPS",
                            hashMapOf("deviceId" to aty.sosDevice?.deviceId),
                            true,
                            false,
                            CacheMode.ONLY_NETWORK
                        )
                            .toParser(ResultBodyParser<Any>(typeOf<Any>().javaType))
                            .await()
                        // The parsed body is discarded, and the toast is reached only when await
                        // returns without throwing.
                        showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
                    },
                    null,
                    { showProgressDialog(R.string.operating) },
                    { dismissProgressDialog() }
                )
            }

    }

    override fun setViewLayout(): Int = R.layout.fragment_x_card_location
}
