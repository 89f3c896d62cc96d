// Stand-in for the AMap 3D map SDK (not usable here): converts between map coordinates and MapView pixels.
package com.amap.api.maps

import android.graphics.Point
import com.amap.api.maps.model.LatLng
import kotlin.math.roundToInt

class Projection internal constructor(private val map: AMap) {
    fun toScreenLocation(latLng: LatLng): Point {
        val ppd = map.pixelsPerDegree()
        val target = map.cameraPosition.target
        val c = map.center()
        return Point(
            (c.x + (latLng.longitude - target.longitude) * ppd).roundToInt(),
            (c.y - (latLng.latitude - target.latitude) * ppd).roundToInt()
        )
    }

    fun fromScreenLocation(point: Point): LatLng {
        val ppd = map.pixelsPerDegree()
        val target = map.cameraPosition.target
        val c = map.center()
        return LatLng(target.latitude - (point.y - c.y) / ppd, target.longitude + (point.x - c.x) / ppd)
    }
}
