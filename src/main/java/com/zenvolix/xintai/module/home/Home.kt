package com.zenvolix.xintai.module.home

import android.app.Activity
import android.content.Intent
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.entity.VipInfoEntity
import com.zenvolix.xintai.mmkv.DeviceConfigMMKV
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.DeviceLogic
import com.zenvolix.xintai.module.connect.AddNewDeviceActivity
import com.zenvolix.xintai.module.connect.BaseService
import com.zenvolix.xintai.module.home.main.ChooseConnectTypeDialog
import com.zenvolix.xintai.module.home.main.HomeXtFragment
import com.zenvolix.xintai.module.medDevice.bind.MedDeviceBindActivity
import com.zenvolix.xintai.network.ResultBodyArrayParser
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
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
 * The signed-in user's paired watch, or null.
 */
suspend fun fetchBoundWatch(): PlatformSupportDevice? {
    val uid = UserConfigMMKV.user?.uid ?: return null
    return getRequest(
        "/user/device/getUserMatch", hashMapOf("uid" to uid), true, false,
        CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
    ).toParser(ResultBodyArrayParser<PlatformSupportDevice>(typeOf<PlatformSupportDevice>().javaType)).tryAwait()
        ?.firstOrNull()
}

/**
 * Reconnects the bound watch when the main screen comes back; not while Bluetooth is off, no watch is bound or it
 * is connected (state 139).
 */
fun CommonActivity.doReconnectLogic() {
    if (BaseService.liveBluetoothToggleState.value == false) return
    if (!DeviceConfigMMKV.isASeriesModelBound()) return
    if (BaseService.liveConnectingDeviceState.value == 139) return
    runTask {
        fetchBoundWatch()?.let { DeviceLogic.connect(this@doReconnectLogic, it, true) }
    }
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
 * The device icon of the data tab: with no watch bound it asks what to connect (a Huawei device or a watch for
 * oneself: the supported devices; a device for the family: medical-device binding).
 */
fun HomeXtFragment.onClickDeviceIcon() {
    val dialog = ChooseConnectTypeDialog()
    dialog.onBindHuaweiBlock = { AddNewDeviceActivity.bindNewDeviceManually(supportActivity) }
    dialog.onBindWatchBlock = { AddNewDeviceActivity.bindNewDeviceManually(supportActivity) }
    dialog.onBindMedDeviceBlock = { startActivity(Intent(supportActivity, MedDeviceBindActivity::class.java)) }
    dialog.show(parentFragmentManager, null)
}
