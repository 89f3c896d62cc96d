/*
 * Location helpers: a GPS-switch check, reverse geocoding of a point through the AMap search SDK,
 * and a current-position lookup through the platform LocationManager and Geocoder.
 * getCurrentLocation stores the coordinates in AppConfigMMKV and packs its result into an
 * AMapLocation, so callers handle one type either way. Blocking lookups run on the IO dispatcher,
 * and failures there yield null rather than exceptions.
 */
package com.zenvolix.xintai.tools

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import com.amap.api.location.AMapLocation
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.zenvolix.xintai.mmkv.AppConfigMMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks only the GPS provider's switch; having network location on does not count.
 */
fun Context.isGpsOpen(): Boolean {
    return (getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)
}

/**
 * The address around the point, or null when it cannot be looked up.
 */
suspend fun getAddressDesc(context: Context, point: LatLonPoint, radius: Float): RegeocodeResult? {
    return withContext(Dispatchers.IO) {
        runCatching {
            // radius is in metres around the point, and the query uses AMap coordinates.
            val query = RegeocodeQuery(point, radius, GeocodeSearch.AMAP)
            // getFromLocation blocks on a network call, hence the IO dispatcher. Any exception
            // makes the whole result null.
            RegeocodeResult(query, GeocodeSearch(context).getFromLocation(query))
        }.getOrNull()
    }
}

@JvmName("getAddressDescOf")
suspend fun Context.getAddressDesc(point: LatLonPoint, radius: Float): RegeocodeResult? =
    getAddressDesc(this, point, radius)

/**
 * The last known position with its address, also kept as the app's last location; errorCode 1
 * when no position is known.
 */
@SuppressLint("MissingPermission")
suspend fun Context.getCurrentLocation(): AMapLocation {
    val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Takes the first enabled provider that has a last fix, in the order getProviders returns
    // them. The fix may be stale, and no fresh one is requested.
    val location = manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
        ?: return AMapLocation(1, 0.0, 0.0, null, null, null, null)
    AppConfigMMKV.lat = location.latitude
    AppConfigMMKV.lng = location.longitude
    // The platform Geocoder blocks, so it runs on IO. A failure or no match leaves address null,
    // and the position is still returned.
    val address = withContext(Dispatchers.IO) {
        @Suppress("DEPRECATION")
        runCatching { Geocoder(this@getCurrentLocation).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull() }.getOrNull()
    }
    // errorCode 0 marks success. Without an address, the adminArea, locality, subLocality and
    // address-line fields are null.
    return AMapLocation(
        0, location.latitude, location.longitude,
        address?.adminArea, address?.locality, address?.subLocality, address?.getAddressLine(0)
    )
}
