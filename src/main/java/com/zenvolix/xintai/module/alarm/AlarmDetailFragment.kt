/*
 * Shows one alarm's details: device name, cause, time and address as text, plus a map centred on a
 * marker at the alarm's coordinates. The alarm is read from the hosting AlarmSummaryActivity's
 * selectAlarm, so that must be set before this fragment initializes. The embedded AMap MapView is
 * driven by hand through the fragment lifecycle: onCreate with saved state on lazy init, onResume
 * and onPause in step with the fragment, and onDestroy when the view is torn down.
 */
package com.zenvolix.xintai.module.alarm

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.MedAlarmItem

class AlarmDetailFragment : CommonFragment() {

    private lateinit var aMap: AMap
    private var alarmDetail: MedAlarmItem? = null

    /**
     * The MapView gets onCreate with the saved state before the base class's lazy init runs, so
     * its map exists before anything reads it.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        requireView().findViewById<MapView>(R.id.alarmMapView).onCreate(
            savedInstanceState
        )
        super.onLazyInitView(savedInstanceState)
    }

    override fun initialize() {
        setAppBarTitle("警报明细")
        aMap = requireView().findViewById<MapView>(R.id.alarmMapView).map
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isTiltGesturesEnabled = false
        aMap.uiSettings.isRotateGesturesEnabled = false
        // The cast throws if this fragment is hosted by any other activity; a null selectAlarm
        // leaves every label below followed by the text null.
        alarmDetail = (supportActivity as AlarmSummaryActivity).selectAlarm
        requireView().findViewById<TextView>(R.id.alarmTitle).text = alarmDetail?.device?.deviceName
        requireView().findViewById<TextView>(R.id.alarmCause).text =
            "警报原因：${alarmDetail?.getAlarmTypeName()}"
        requireView().findViewById<TextView>(R.id.alarmTime).text =
            "警报时间：${alarmDetail?.alarmDateTime}"
        requireView().findViewById<TextView>(R.id.alarmAddress).text =
            "警报地址：${alarmDetail?.address}"
        // Missing coordinates fall back to 0.0, so the camera and marker land at latitude 0,
        // longitude 0; changeLatLng moves without altering zoom.
        val lat = alarmDetail?.lat ?: 0.0
        val lon = alarmDetail?.lon ?: 0.0
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(lat, lon)))
        val markerOptions = MarkerOptions().position(LatLng(lat, lon))
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location_stay_point));
        aMap.addMarker(markerOptions);
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            // The app bar's back button goes through the activity's back handling instead of
            // closing the fragment directly.
            supportActivity.onBackPressedSupport()
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_med_alarm_detail;
    }

    override fun onResume() {
        requireView().findViewById<MapView>(R.id.alarmMapView).onResume()
        super.onResume()
    }

    override fun onPause() {
        requireView().findViewById<MapView>(R.id.alarmMapView).onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Called before super so the view is still attached and findViewById can still reach the
        // MapView.
        requireView().findViewById<MapView>(R.id.alarmMapView).onDestroy()
        super.onDestroyView()
    }
}
