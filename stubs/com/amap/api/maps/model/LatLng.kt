// Stand-in for the AMap 3D map SDK (not usable here): a map coordinate in degrees.
package com.amap.api.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
