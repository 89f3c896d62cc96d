// Stand-in for the AMap search SDK (not usable here): the type of a forward-geocoding answer (never produced here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
