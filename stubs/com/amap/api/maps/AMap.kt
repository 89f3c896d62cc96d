// Stand-in for the AMap 3D map SDK (not usable here): the map of a MapView, with its camera, overlays and listeners.
// The screen projection is plain: 256 * 2^zoom pixels per 360 degrees on both axes, the camera target at the view's
// centre (or at the point given to setPointToCenter).
package com.amap.api.maps

import android.graphics.Point
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import kotlin.math.hypot
import kotlin.math.pow

class AMap internal constructor(private val view: MapView) {
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 10f)
        private set
    val uiSettings = UiSettings()
    val projection = Projection(this)
    var myLocationStyle: MyLocationStyle? = null
    /** No location source exists here, so enabling it shows no fix and calls no OnMyLocationChangeListener. */
    var isMyLocationEnabled = false
    private val markers = mutableListOf<Marker>()
    private val circleList = mutableListOf<Circle>()
    private val polylineList = mutableListOf<Polyline>()
    private val cameraListeners = mutableListOf<OnCameraChangeListener>()
    private val markerClickListeners = mutableListOf<OnMarkerClickListener>()
    private var centerPoint: Point? = null
    private var finishPending = false

    /** The markers in drawing order (the last on top). */
    val mapScreenMarkers: List<Marker> get() = markers
    val circles: List<Circle> get() = circleList
    val polylines: List<Polyline> get() = polylineList

    /** Tells OnCameraChangeListener.onCameraChange now and onCameraChangeFinish once on the main looper for a run of moves. */
    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.transform(cameraPosition, view.width, view.height)
        view.invalidate()
        cameraListeners.toList().forEach { it.onCameraChange(cameraPosition) }
        if (!finishPending) {
            finishPending = true
            Handler(Looper.getMainLooper()).post {
                finishPending = false
                cameraListeners.toList().forEach { it.onCameraChangeFinish(cameraPosition) }
            }
        }
    }

    /**
     * Moves the camera at once with no animation, unlike AMap, whose animateCamera eases to the
     * new position over time; listeners hear the change immediately, as for moveCamera.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options).also {
        markers += it
        view.invalidate()
    }

    fun addCircle(options: CircleOptions): Circle = Circle(options).also {
        circleList += it
        view.invalidate()
    }

    fun addPolyline(options: PolylineOptions): Polyline = Polyline(options).also {
        polylineList += it
        view.invalidate()
    }

    fun clear() = clear(false)

    /**
     * The flag is ignored in this stub: every marker, circle and polyline is removed, whereas in
     * AMap passing true keeps the my-location overlay on the map.
     */
    fun clear(isKeepMyLocationOverlay: Boolean) {
        markers.clear()
        circleList.clear()
        polylineList.clear()
        view.invalidate()
    }

    /** Puts the camera target at this screen pixel instead of the view's centre. */
    fun setPointToCenter(x: Int, y: Int) {
        centerPoint = Point(x, y)
        view.invalidate()
    }

    fun addOnCameraChangeListener(listener: OnCameraChangeListener) {
        cameraListeners += listener
    }

    fun addOnMarkerClickListener(listener: OnMarkerClickListener) {
        markerClickListeners += listener
    }

    fun addOnMyLocationChangeListener(listener: OnMyLocationChangeListener) {}

    internal fun pixelsPerDegree() = 256.0 * 2.0.pow(cameraPosition.zoom.toDouble()) / 360.0

    internal fun center() = centerPoint ?: Point(view.width / 2, view.height / 2)

    internal fun invalidate() = view.invalidate()

    internal fun toTop(marker: Marker) {
        markers.remove(marker)
        markers += marker
        view.invalidate()
    }

    internal fun hasMarkerClickListener() = markerClickListeners.isNotEmpty()

    internal fun scrollBy(dx: Float, dy: Float) {
        val ppd = pixelsPerDegree()
        val target = cameraPosition.target
        moveCamera(CameraUpdateFactory.changeLatLng(LatLng(target.latitude - dy / ppd, target.longitude + dx / ppd)))
    }

    /** Offers the top marker within slop pixels of (x, y) to the marker click listeners. */
    internal fun clickAt(x: Float, y: Float, slop: Float) {
        val marker = markers.lastOrNull {
            val p = projection.toScreenLocation(it.position)
            hypot(p.x - x, p.y - y) <= slop
        } ?: return
        markerClickListeners.toList().any { it.onMarkerClick(marker) }
    }

    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition)

        fun onCameraChangeFinish(position: CameraPosition)
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnMyLocationChangeListener {
        fun onMyLocationChange(location: Location)
    }
}
