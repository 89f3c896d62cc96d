/*
 * Keeps app-wide values in the MMKV store "app_config". Every property reads or writes the store
 * directly on each access, so each getter sees the latest stored value and nothing is cached in
 * memory.
 */
package com.zenvolix.xintai.mmkv

import com.tencent.mmkv.MMKV

object AppConfigMMKV {
    private val mmkv by lazy { MMKV.mmkvWithID("app_config") }

    /**
     * The last known location; both are -1 until one is stored.
     */
    var lat: Double
        get() = mmkv.decodeDouble("lat", -1.0)
        set(value) {
            mmkv.encode("lat", value)
        }

    var lng: Double
        get() = mmkv.decodeDouble("lng", -1.0)
        set(value) {
            mmkv.encode("lng", value)
        }

    /**
     * Reads false until a result has been stored.
     */
    var lastAuthorizeHealthKitResult: Boolean
        get() = mmkv.decodeBool("lastAuthorizeHealthKitResult", false)
        set(value) {
            mmkv.encode("lastAuthorizeHealthKitResult", value)
        }
}
