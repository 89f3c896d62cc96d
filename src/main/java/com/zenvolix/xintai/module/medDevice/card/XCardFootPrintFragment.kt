/*
 * Shows one day of location footprints for the device of the hosting MedDeviceInfoActivity, both
 * as an AMap track and as a list in a bottom sheet. refresh() requests the footprint list for
 * dayCalendar, puts it in the adapter, switches the LoadSir state, and then redraws the map
 * through refreshMap. refreshMap rebuilds markerList in the same order as the adapter rows, so a
 * tapped row's position picks its marker. The date arrows and the calendar dialog change
 * dayCalendar in place and call refresh again. The fragment's lifecycle callbacks pass on to the
 * MapView, and a separate button sends an open-GPS command for the same device.
 */
package com.zenvolix.xintai.module.medDevice.card

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CalendarDialogFragment
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.MedFPDetailCity
import com.zenvolix.xintai.entity.MedFootPrint
import com.zenvolix.xintai.loadsir.ListEmptyCallback
import com.zenvolix.xintai.loadsir.ListErrorCallback
import com.zenvolix.xintai.mmkv.AppConfigMMKV
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.forColor
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.tools.showIconToast
import com.zenvolix.xintai.view.AvatarView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import java.util.Calendar
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

class XCardFootPrintFragment : CommonFragment() {

    private lateinit var adapter: SosFootPrintAdapter
    private lateinit var loadService: LoadService<*>
    /**
     * The selected day, changed in place by the date arrows and the calendar dialog; only its date
     * part reaches the request and the label.
     */
    var dayCalendar = Calendar.getInstance()
    lateinit var aMap: AMap
    /**
     * Markers in the order of the last loaded list, so index i matches adapter position i;
     * refreshMap clears and refills it on every reload.
     */
    val markerList = mutableListOf<Marker>()


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        // The MapView gets its onCreate, with the saved state, before the base class runs its lazy
        // initialisation.
        requireView().findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        super.onLazyInitView(savedInstanceState)
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_x_card_foot_print
    }

    override fun initialize() {
        requireView().findViewById<TextView>(R.id.appBarTitle).text = "足迹"
        aMap = requireView().findViewById<MapView>(R.id.mapView).map.also {
            it.uiSettings.isZoomControlsEnabled = false
            it.uiSettings.isTiltGesturesEnabled = false
            it.uiSettings.isRotateGesturesEnabled = false
        }
        // Returning true consumes the click, so only this camera animation runs instead of the
        // map's default marker handling. Added once here, as clearing the map keeps its listeners.
        aMap.addOnMarkerClickListener {
            aMap.animateCamera(CameraUpdateFactory.newLatLng(it.position))
            true
        }
        adapter = SosFootPrintAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // LoadSir wraps the RecyclerView so the empty and error layouts replace the list; both
        // callbacks below also hide the layouts' action view.
        loadService = LoadSir.getDefault().register(requireView().findViewById(R.id.recyclerView))
        loadService.setCallBack(ListEmptyCallback::class.java) { _, view ->
            view.findViewById<TextView>(R.id.emptyText).text = "暂无足迹数据"
            UIKit.invisible(view.findViewById<View>(R.id.action))
        }
        loadService.setCallBack(ListErrorCallback::class.java) { _, view ->
            view.findViewById<TextView>(R.id.errorText).setText(R.string.network_weak)
            UIKit.invisible(view.findViewById<View>(R.id.action))
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).also {
            it.setOnClickListener { supportActivity.onBackPressed() }
        }
        requireView().findViewById<ImageView>(R.id.previousDate).also {
            it.setOnClickListener {
                // Calendar.add rolls over month and year boundaries, so going back from the first
                // of a month lands on the last day of the previous month.
                dayCalendar.add(Calendar.DAY_OF_MONTH, -1)
                refresh()
            }
        }
        requireView().findViewById<ImageView>(R.id.nextDate).also {
            it.setOnClickListener {
                // Forward steps stay possible until a successful refresh finds the selected day is
                // today and disables this button.
                dayCalendar.add(Calendar.DAY_OF_MONTH, 1)
                refresh()
            }
        }
        requireView().findViewById<TextView>(R.id.selectedDate).also {
            it.setOnClickListener {
                // The calendar dialog is not opened when no family is selected.
                val selectedFamilyId = UserConfigMMKV.selectedFamilyId ?: return@setOnClickListener
                val cal = com.haibin.calendarview.Calendar().apply {
                    year = TimeKit.getYear(dayCalendar)
                    // The dialog's calendar takes a 1-based month, so one is added here and
                    // subtracted again before the value goes back into java.util.Calendar.
                    month = TimeKit.getMonth(dayCalendar) + 1
                    day = TimeKit.getDayOfMonth(dayCalendar)
                }
                CalendarDialogFragment.newSelectedDateDialog("", selectedFamilyId, cal) {
                    dayCalendar.set(it.year, it.month - 1, it.day)
                    refresh()
                }.show(parentFragmentManager, null)
            }
        }
        // Tapping a row collapses the sheet, then centres the map on that row's marker and raises
        // it above the others, with 300 ms between steps; this relies on markerList having the
        // same order as the adapter data.
        adapter.setOnItemClickBlock { _, position, _ ->
            runTask(lifecycleScope) {
                val sheetBehavior = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.bottomSheetLayout))
                delay(300)
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                delay(300)
                val marker = markerList[position]
                aMap.moveCamera(CameraUpdateFactory.newLatLng(marker.position))
                delay(300)
                marker.setToTop()
            }
        }
        BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.bottomSheetLayout))
            .addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Nothing changes while the locate button is hidden. Otherwise it is disabled
                    // only when the sheet is fully expanded.
                    if (requireView().findViewById<ImageView>(R.id.locateNow).isInvisible) return
                    requireView().findViewById<ImageView>(R.id.locateNow).isEnabled =
                        newState != BottomSheetBehavior.STATE_EXPANDED
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    if (requireView().findViewById<ImageView>(R.id.locateNow).isInvisible) return
                    // The button fades as the sheet opens: a slide offset of 0.25 gives alpha
                    // 0.75, and full expansion (1.0) gives 0.
                    requireView().findViewById<ImageView>(R.id.locateNow).alpha = 1f - slideOffset
                }
            })
        requireView().findViewById<ImageView>(R.id.locateNow).also {
            it.setOnClickListener {
                // The handler order is request, error (none here), start and finish, so the
                // progress dialog wraps the openGPS call and the toast appears only after the call
                // succeeds.
                runTask(this, {
                    val params = HashMap<String, Any?>()
                    params["deviceId"] = (supportActivity as MedDeviceInfoActivity).sosDevice?.deviceId
                    getRequest(
                        "/sos-pager/openGPS", params, true, false,
                        CacheMode.ONLY_NETWORK
                    ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                    showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
                }, null, {
                    showProgressDialog(R.string.operating)
                }, {
                    dismissProgressDialog()
                })
            }
        }
    }

    override fun doExtra() {
        // Fills the header with the user's details and then loads the current dayCalendar.
        initUserInfo()
        refresh()
    }

    @OptIn(ExperimentalStdlibApi::class)
    fun refresh() {
        runTask(this, {
            val params = HashMap<String, Any?>()
            // The request date has no separators (yyyyMMdd), unlike the yyyy-MM-dd label shown to
            // the user.
            params["date"] = TimeKit.toPatternString(dayCalendar, "yyyyMMdd")
            params["deviceId"] = (supportActivity as MedDeviceInfoActivity).sosDevice?.deviceId
            params["familyUserId"] = UserConfigMMKV.user?.uid
            val footPrint = getRequest(
                "/sos-breastpiece/selectFootprintList", params, true, false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(ResultBodyDataParser<MedFootPrint>(typeOf<MedFootPrint>().javaType)).await()
            adapter.setData(footPrint.totalFPList)
            // The empty state is chosen from the adapter's count after setData, so an empty list
            // shows the "no footprint" layout instead of the list.
            if (adapter.itemCount == 0) loadService.showCallback(ListEmptyCallback::class.java) else loadService.showSuccess()
            refreshMap(footPrint.totalFPList)
            requireView().findViewById<TextView>(R.id.footPrintHis).text =
                String.format(forString(R.string.foot_print_history), footPrint.cityNum, footPrint.posNum)
            requireView().findViewById<TextView>(R.id.selectedDate).text =
                TimeKit.toPatternString(dayCalendar, "yyyy-MM-dd")
            // When the selected day is today, the next arrow is disabled and dimmed to half alpha.
            val isToday = TimeKit.isSameDay(dayCalendar, Calendar.getInstance())
            requireView().findViewById<ImageView>(R.id.nextDate).also {
                it.isEnabled = !isToday
                it.alpha = if (isToday) 0.5f else 1f
            }
        }, {
            // On failure the error layout covers the list and the map keeps its previous markers,
            // but the date label is still updated to the day that was requested.
            loadService.showCallback(ListErrorCallback::class.java)
            requireView().findViewById<TextView>(R.id.selectedDate).text =
                TimeKit.toPatternString(dayCalendar, "yyyy-MM-dd")
        }, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    private fun refreshMap(posList: List<MedFPDetailCity>) {
        // Clearing removes all markers and the polyline. markerList is emptied with it so that
        // stale markers can't be indexed.
        aMap.clear()
        markerList.clear()
        if (posList.isEmpty()) {
            // With no points, the camera moves to the stored coordinate at zoom 12, unless either
            // stored value is negative, in which case the view is left as it is.
            if (AppConfigMMKV.lat < 0.0 || AppConfigMMKV.lng < 0.0) return
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(AppConfigMMKV.lat, AppConfigMMKV.lng)))
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12f))
            return
        }
        val points = posList.map { LatLng(it.lat, it.lon) }
        // Fits every point inside the view with 70 px of padding and then zooms out one more
        // level. This is reached only with a non-empty list, so the bounds builder always gets at
        // least one point.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(points.getLatLngBounds(), 70))
        aMap.moveCamera(CameraUpdateFactory.zoomBy(-1f))
        // The two icons are created once and shared by all markers.
        val iconPass = BitmapDescriptorFactory.fromResource(R.mipmap.ic_location_pass_point)
        val iconStay = BitmapDescriptorFactory.fromResource(R.mipmap.ic_location_stay_point)
        posList.forEach {
            val marker = aMap.addMarker(MarkerOptions().position(LatLng(it.lat, it.lon)).also { markerItem ->
                val icon = if (it.tag == 0) iconPass else iconStay
                markerItem.icon(icon)
            })
            markerList.add(marker)
        }
        // The line joins the points in list order, so the track follows the server's ordering.
        aMap.addPolyline(
            PolylineOptions()
                .addAll(points)
                .zIndex(2f)
                .width(7f)
                .color(forColor(R.color.label_normal))
        )
    }

    private fun initUserInfo() {
        // Nothing is shown when no user is stored; the name is read again from UserConfigMMKV.
        val user = UserConfigMMKV.user ?: return
        requireView().findViewById<AvatarView>(R.id.userAvatar).auto(user)
        requireView().findViewById<TextView>(R.id.userName).text = UserConfigMMKV.user?.userName
    }


    private fun List<LatLng>.getLatLngBounds(): LatLngBounds {
        val builder = LatLngBounds.builder()
        forEach {
            builder.include(it)
        }
        return builder.build()
    }

    override fun onResume() {
        // The MapView does not follow the fragment lifecycle by itself, so resume, pause and
        // destroy are passed on here before the superclass call.
        requireView().findViewById<MapView>(R.id.mapView).onResume()
        super.onResume()
    }

    override fun onPause() {
        requireView().findViewById<MapView>(R.id.mapView).onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        requireView().findViewById<MapView>(R.id.mapView).onDestroy()
        super.onDestroyView()
    }

    companion object {

        /**
         * Uses one row layout for both point kinds and changes only the time text, the dot icon
         * and the label.
         */
        class SosFootPrintAdapter(context: Context) : ListAdapter<MedFPDetailCity>(context, null) {
            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_foot_print_pass
            }

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: MedFPDetailCity) {
                holder.containerView.findViewById<TextView>(R.id.street).text = entity.street
                // substring(11) keeps everything after the first 11 characters, so a "yyyy-MM-dd
                // HH:mm" string becomes "HH:mm".
                val startTime = entity.startTime?.substring(11)
                val endTime = entity.endTime?.substring(11)
                holder.containerView.findViewById<TextView>(R.id.timePoint).text =
                    if (entity.tag == 0) endTime else "$startTime~$endTime"
                holder.containerView.findViewById<ImageView>(R.id.passDot).setImageResource(
                    if (entity.tag == 0) R.drawable.ic_location_pass else R.drawable.ic_location_stay
                )
                holder.containerView.findViewById<TextView>(R.id.pass).setText(
                    if (entity.tag == 0) R.string.pass_by else R.string.stay
                )
            }
        }
    }

}
