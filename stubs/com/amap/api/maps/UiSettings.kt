// Stand-in for the AMap 3D map SDK (not usable here): the map's control and gesture switches (scroll is honoured by MapView).
package com.amap.api.maps

class UiSettings internal constructor() {
    var isZoomControlsEnabled = true
    var isZoomGesturesEnabled = true
    var isScrollGesturesEnabled = true
    var isRotateGesturesEnabled = true
    var isTiltGesturesEnabled = true
    var isGestureScaleByMapCenter = false

    fun setAllGesturesEnabled(enabled: Boolean) {
        isZoomGesturesEnabled = enabled
        isScrollGesturesEnabled = enabled
        isRotateGesturesEnabled = enabled
        isTiltGesturesEnabled = enabled
    }
}
