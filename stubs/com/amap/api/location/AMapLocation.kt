// Stand-in for the AMap location SDK (not served here): a located point with its address; errorCode 0 means located.
package com.amap.api.location

class AMapLocation(
    val errorCode: Int,
    val latitude: Double,
    val longitude: Double,
    val province: String?,
    val city: String?,
    val district: String?,
    val description: String?
)
