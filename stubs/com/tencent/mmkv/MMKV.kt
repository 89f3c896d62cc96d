// Stand-in for the MMKV library (its native part cannot load here): key-value stores kept in SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

/**
 * Each ID is a private SharedPreferences file written with commit, so nothing lands under the
 * folder that initialize returns, unlike MMKV, which keeps its memory-mapped files there.
 */
class MMKV private constructor(private val prefs: SharedPreferences) {

    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()

    fun encode(key: String, value: Double): Boolean = prefs.edit().putLong(key, value.toRawBits()).commit()

    fun decodeString(key: String): String? = prefs.getString(key, null)

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun decodeDouble(key: String, defaultValue: Double): Double =
        Double.fromBits(prefs.getLong(key, defaultValue.toRawBits()))

    fun clearAll() {
        prefs.edit().clear().commit()
    }

    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext ?: context
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID("mmkv.default")

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV = MMKV(context.getSharedPreferences(mmapID, Context.MODE_PRIVATE))
    }
}
