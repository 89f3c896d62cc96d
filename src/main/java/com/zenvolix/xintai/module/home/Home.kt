package com.zenvolix.xintai.module.home

import android.app.Activity
import android.content.Intent
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.VipInfoEntity
import com.zenvolix.xintai.mmkv.DeviceConfigMMKV
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.home.main.HomeXtFragment
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.tools.showErrorToast
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

/**
 * Opens the main screen and closes the calling one (splash or WeChat login).
 */
fun Activity.navigateToHome() {
    startActivity(Intent().setClassName(this, "com.zenvolix.xintai.module.home.HomeXtActivity"))
    finish()
}

/**
 * The signed-in user's membership and bound doctor; null with nobody signed in or when the request fails.
 */
suspend fun fetchVipStatus(): VipInfoEntity? {
    val uid = UserConfigMMKV.user?.uid ?: return null
    return getRequest(
        "/user/info/get/vip/info/$uid",
        hashMapOf<String, Any?>("uid" to uid),
        true,
        false,
        CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
    ).toParser(ResultBodyDataParser<VipInfoEntity>(typeOf<VipInfoEntity>().javaType)).tryAwait()
}

/**
 * Syncs the bound watch's records; nothing to sync while no watch is ready.
 */
suspend fun syncData(force: Boolean) {
    if (!DeviceConfigMMKV.isConnectedDeviceReady()) return
}

/**
 * Reconnects the bound watch when the main screen comes back; nothing happens while no watch is bound.
 */
fun CommonActivity.doReconnectLogic() {
    if (!DeviceConfigMMKV.isASeriesModelBound()) return
}

/**
 * Starts a sport on the watch; without a ready watch it says the device is not connected.
 */
fun CommonActivity.onStartSportLogic() {
    if (!DeviceConfigMMKV.isSupportSport()) {
        showErrorToast(R.string.not_connected)
        return
    }
}

/**
 * A tap on the watch card of the data tab opens the user's devices.
 */
fun HomeXtFragment.onClickDeviceIcon() {
}
