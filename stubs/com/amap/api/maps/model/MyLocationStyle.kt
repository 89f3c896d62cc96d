// Stand-in for the AMap 3D map SDK (not usable here): how the my-location dot would be drawn (kept, not drawn: no location here).
package com.amap.api.maps.model

class MyLocationStyle {
    var strokeColor = 0
        private set
    var radiusFillColor = 0
        private set
    var myLocationType = 0
        private set
    var myLocationIcon: BitmapDescriptor? = null
        private set

    fun strokeColor(color: Int) = apply { strokeColor = color }

    fun radiusFillColor(color: Int) = apply { radiusFillColor = color }

    fun myLocationType(type: Int) = apply { myLocationType = type }

    fun myLocationIcon(icon: BitmapDescriptor) = apply { myLocationIcon = icon }
}
