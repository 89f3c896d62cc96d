// Stand-in for the AMap 3D map SDK (not usable here): where the camera looks (target) and how close (zoom).
package com.amap.api.maps.model

class CameraPosition(val target: LatLng, val zoom: Float)
