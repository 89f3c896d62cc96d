// Stand-in for the AMap 3D map SDK (not usable here): a marker's options and the marker added to the map.
package com.amap.api.maps.model

import android.graphics.Point
import com.amap.api.maps.AMap

class MarkerOptions {
    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set
    var anchorU = 0.5f
        private set
    var anchorV = 1f
        private set
    var isDraggable = false
        private set

    fun position(latLng: LatLng) = apply { position = latLng }

    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }

    /** The point of the icon (fractions of its width and height) that sits on the position. */
    fun anchor(u: Float, v: Float) = apply {
        anchorU = u
        anchorV = v
    }

    fun draggable(draggable: Boolean) = apply { isDraggable = draggable }
}

class Marker internal constructor(private val map: AMap, options: MarkerOptions) {
    var position = options.position ?: LatLng(0.0, 0.0)
    val icon = options.icon
    val anchorU = options.anchorU
    val anchorV = options.anchorV

    /** Moves the marker to the coordinate under this pixel of the map's view. */
    fun setPositionByPixels(x: Int, y: Int) {
        position = map.projection.fromScreenLocation(Point(x, y))
        map.invalidate()
    }

    fun setToTop() = map.toTop(this)
}
