// Stand-in for the AMap 3D map SDK (not usable here): camera moves (zoom levels 3 to 20).
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import kotlin.math.ln
import kotlin.math.min

/** A move from one camera position to the next, given the view's width and height. */
class CameraUpdate internal constructor(internal val transform: (CameraPosition, Int, Int) -> CameraPosition)

object CameraUpdateFactory {
    fun newLatLng(latLng: LatLng) = CameraUpdate { p, _, _ -> CameraPosition(latLng, p.zoom) }

    fun changeLatLng(latLng: LatLng) = newLatLng(latLng)

    fun zoomTo(zoom: Float) = CameraUpdate { p, _, _ -> CameraPosition(p.target, zoom.coerceIn(3f, 20f)) }

    fun zoomBy(amount: Float) = CameraUpdate { p, _, _ -> CameraPosition(p.target, (p.zoom + amount).coerceIn(3f, 20f)) }

    /** Centres the bounds and takes the largest zoom that fits them inside the view less padding on each side. */
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { p, width, height ->
        val sw = bounds.southwest
        val ne = bounds.northeast
        val center = LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2)
        val w = width - 2 * padding
        val h = height - 2 * padding
        if (w <= 0 || h <= 0) return@CameraUpdate CameraPosition(center, p.zoom)
        val ppd = min(w / (ne.longitude - sw.longitude), h / (ne.latitude - sw.latitude))
        CameraPosition(center, (ln(ppd * 360 / 256) / ln(2.0)).toFloat().coerceIn(3f, 20f))
    }
}
