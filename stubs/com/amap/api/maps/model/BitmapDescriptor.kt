// Stand-in for the AMap 3D map SDK (not usable here): a marker icon, kept as its drawable resource.
package com.amap.api.maps.model

import androidx.annotation.DrawableRes

class BitmapDescriptor internal constructor(@DrawableRes val resId: Int)

object BitmapDescriptorFactory {
    fun fromResource(@DrawableRes resId: Int) = BitmapDescriptor(resId)
}
