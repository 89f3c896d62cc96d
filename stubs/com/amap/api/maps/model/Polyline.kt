// Stand-in for the AMap 3D map SDK (not usable here): a line's options and the line added to the map.
package com.amap.api.maps.model

import android.graphics.Color

class PolylineOptions {
    val points = mutableListOf<LatLng>()
    var zIndex = 0f
        private set
    var width = 10f
        private set
    var color = Color.BLACK
        private set

    fun addAll(points: Iterable<LatLng>) = apply { this.points += points }

    fun zIndex(zIndex: Float) = apply { this.zIndex = zIndex }

    fun width(width: Float) = apply { this.width = width }

    fun color(color: Int) = apply { this.color = color }
}

class Polyline internal constructor(options: PolylineOptions) {
    val points = options.points.toList()
    val width = options.width
    val color = options.color
}
