/*
 * Persists the bound wearable and its series settings in the MMKV store "device_config", turning
 * objects into Gson JSON strings through the private encode and decode helpers. The saved product
 * type is never cached: findSavedProductType decodes the stored device and maps its product id
 * through productTypeOf on every call. This means isConnectedDeviceReady and isSupportSport follow
 * whatever setDeviceInfo last wrote. clearConfig wipes the whole store, the settings included.
 */
package com.zenvolix.xintai.mmkv

import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.entity.ProductType
import com.zenvolix.xintai.entity.isASeries
import com.zenvolix.xintai.entity.isFSeries
import com.zenvolix.xintai.entity.isGSeries
import com.zenvolix.xintai.entity.isHwSeries
import com.zenvolix.xintai.entity.isJiAiSeries
import com.zenvolix.xintai.entity.isWSeries

/**
 * The bound wearable and its settings; clearConfig forgets them all.
 */
object DeviceConfigMMKV : DeviceConfig() {
    private val mmkv by lazy { MMKV.mmkvWithID("device_config") }

    /**
     * The fall alert switch (1 on) and sensitivity (1 to 3) of a JiAi F-series device.
     */
    data class JiAiSettings(val fallDown: Int?, val fallSensitive: Int?)

    /**
     * Each read parses a new object, so changing a field of the returned value is not stored until
     * the object is assigned back.
     */
    var jiAiFSettings: JiAiSettings?
        get() = decode("jiAiFSettings", JiAiSettings::class.java)
        set(value) = encode("jiAiFSettings", value)

    var familyJiAiSettings: JiAiSettings?
        get() = decode("familyJiAiSettings", JiAiSettings::class.java)
        set(value) = encode("familyJiAiSettings", value)

    var jiAiFSeriesAlias: String?
        get() = mmkv.decodeString("jiAiFSeriesAlias")
        set(value) {
            mmkv.encode("jiAiFSeriesAlias", value)
        }

    /**
     * Overwrites the single stored device, so only one device is kept at a time.
     */
    fun setDeviceInfo(device: PlatformSupportDevice) {
        encode("deviceInfo", device)
    }

    /**
     * Follows the bound device's product; null with no device or a product of no known series.
     */
    override fun findSavedProductType(): ProductType? =
        productTypeOf(decode("deviceInfo", PlatformSupportDevice::class.java)?.product)

    /**
     * The series of a product id; null for a product of no known series.
     */
    fun productTypeOf(product: String?): ProductType? {
        // The first matching check wins, so the order of these tests decides the series of a
        // product id that more than one check accepts.
        return when {
            isFSeries(product) -> ProductType.FSeries
            isJiAiSeries(product) -> ProductType.JiAiFSeries
            isASeries(product) -> ProductType.ASeries
            isGSeries(product) -> ProductType.GSeries
            isHwSeries(product) -> ProductType.HwSeries
            isWSeries(product) -> ProductType.WSeries
            else -> null
        }
    }

    /**
     * True once a device with a MAC address is bound, so it can be reconnected.
     */
    fun isASeriesModelBound(): Boolean {
        // True for a stored device of any series whose MAC is non-empty. False with no stored
        // device, or with a null or empty MAC.
        return !decode("deviceInfo", PlatformSupportDevice::class.java)?.mac.isNullOrEmpty()
    }

    fun isConnectedDeviceReady(): Boolean {
        // True whenever the stored device maps to a known series; no connection state is read.
        return findSavedProductType() != null
    }

    /**
     * Same test as isConnectedDeviceReady.
     */
    fun isSupportSport(): Boolean {
        return findSavedProductType() != null
    }

    fun clearConfig() {
        // Removes every key in this store: the device, both JiAi settings and the alias.
        mmkv.clearAll()
    }

    private fun <T> decode(key: String, type: Class<T>): T? {
        // A missing key gives null without parsing; each call builds a new Gson.
        return mmkv.decodeString(key)?.let { Gson().fromJson(it, type) }
    }

    private fun encode(key: String, value: Any?) {
        // A null value skips Gson and passes null straight to MMKV.
        mmkv.encode(key, value?.let { Gson().toJson(it) })
    }
}
