// Stand-in for the AMap 3D map SDK (not usable here): a circle's options and the circle added to the map (radius in metres).
package com.amap.api.maps.model

import android.graphics.Color

class CircleOptions {
    var center = LatLng(0.0, 0.0)
        private set
    var radius = 0.0
        private set
    var fillColor = Color.BLACK
        private set
    var strokeWidth = 10f
        private set

    fun center(latLng: LatLng) = apply { center = latLng }

    fun radius(metres: Double) = apply { radius = metres }

    fun fillColor(color: Int) = apply { fillColor = color }

    fun strokeWidth(width: Float) = apply { strokeWidth = width }
}

class Circle internal constructor(options: CircleOptions) {
    val center = options.center
    val radius = options.radius
    val fillColor = options.fillColor
}
