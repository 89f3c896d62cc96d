/*
 * Runs the HwSeries watch link as a started service. connect puts the device, as Gson JSON, and
 * the reconnect flag into the intent. onStartCommand parses them into fields and calls
 * connectSavedDevice, which registers a fresh ConnectDevice2Receiver and then broadcasts a
 * connection result to it inside this package. All work runs on a main-thread scope that onCreate
 * starts with the watchdog loop and onDestroy cancels, along with the receiver. The companion's
 * set, query, parseCallback and DeviceConnectClient only log or answer with failure.
 */
package com.zenvolix.xintai.module.connect.hwSeries

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.google.gson.Gson
import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.connect.BaseService
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import com.jstudio.jkit.LogKit
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * The Huawei-series watch link. Device stand-in: the Huawei wearable SDK and a watch are not on this
 * machine, so the link reports what it reports with no watch in reach: every connect attempt ends in
 * connection status "0" (not connected), watch commands are only logged, and no watch id is known.
 * Start it with [connect]; the steps in this package do the rest.
 */
class HwSeriesBleService : BaseService() {

    companion object {
        const val TAG = "HwSeriesBleService"
        /**
         * Keys for set and query; passing one only writes it to the log.
         */
        const val hwSet_bloodOxygenSwitch = "hwSet_bloodOxygenSwitch"
        const val hwSet_sedentaryReminderSwitch = "hwSet_sedentaryReminderSwitch"
        const val hwSet_TRUSleepSwitch = "hwSet_TRUSleepSwitch"
        const val hwQ_batteryLevel = "hwQ_batteryLevel"
        /**
         * Action of the internal connection broadcast. The sender pins it to this package, and
         * from API 33 the receiver is registered as not exported.
         */
        internal const val ACTION_CONNECTION = "com.zenvolix.xintai.hwSeries.CONNECTION"

        /** Starts the service and connects [device]. */
        fun connect(context: Context, device: PlatformSupportDevice, isReconnect: Boolean) {
            // startService also reaches a service that is already running, which then replaces its
            // device and reconnect flag and connects again.
            context.startService(Intent(context, HwSeriesBleService::class.java).apply {
                putExtra("arg1", Gson().toJson(device))
                putExtra("arg2", isReconnect)
            })
        }

        fun set(key: String, value: Int) {
            LogKit.i(TAG, "set $key=$value: no watch connected")
        }

        fun query(key: String) {
            LogKit.i(TAG, "query $key: no watch connected")
        }

        /** The wearable SDK's id of the paired watch with [mac]; none is paired here. */
        fun getDeviceIdByMac(mac: String): String = ""

        fun parseCallback(code: Int, resultContent: String?, action: String) {
            LogKit.i(TAG, "$action: $code $resultContent")
        }

        /** The wearable SDK's connection client: with no watch paired each call answers "no device". */
        val deviceConnectClient = DeviceConnectClient
    }

    object DeviceConnectClient {
        /**
         * Both answer at once, on the caller's thread, with code -1 and a message naming the id.
         */
        fun disconnectDevice(deviceId: String, callback: (Int, String?) -> Unit) = callback(-1, "no device $deviceId")
        fun deleteDevice(deviceId: String, callback: (Int, String?) -> Unit) = callback(-1, "no device $deviceId")
    }

    /**
     * MainScope runs on the main thread with a SupervisorJob, so one failed child does not cancel
     * the others. The scope is cancelled in onDestroy.
     */
    private val scope = MainScope()
    /**
     * Holds only the latest bindDevice2 job. A new call overwrites it without cancelling the job
     * before.
     */
    var bindingDeviceJob: Job? = null
    /**
     * Set by onStartCommand from the last intent that carried a device. It stays null until then,
     * and connectSavedDevice and disconnectDevice return early while it is null.
     */
    private var device: PlatformSupportDevice? = null
    private var isReconnect = false
    private var receiver: BroadcastReceiver? = null

    override fun onCreate() {
        super.onCreate()
        // The watchdog runs for the service's whole life on its scope, starting before any device
        // arrives.
        scope.launch { activeWatchDogLoop(this@HwSeriesBleService) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.getStringExtra("arg1")?.let {
            device = Gson().fromJson(it, PlatformSupportDevice::class.java)
            isReconnect = intent.getBooleanExtra("arg2", false)
            connectSavedDevice()
        }
        // If the process is killed, the system does not recreate the service unless start intents
        // are still pending.
        return START_NOT_STICKY
    }

    /** Connects the device last asked for; the link answers through [ConnectDevice2Receiver]. */
    fun connectSavedDevice() {
        val device = device ?: return
        // A receiver from an earlier attempt is unregistered first, so repeated connects keep a
        // single receiver and never answer for a stale device.
        receiver?.let { unregisterReceiver(it) }
        val filter = IntentFilter(ACTION_CONNECTION)
        receiver = ConnectDevice2Receiver(ACTION_CONNECTION, this, device, isReconnect).also {
            // Export flags exist from API 33; NOT_EXPORTED accepts broadcasts from this app only.
            if (Build.VERSION.SDK_INT >= 33) registerReceiver(it, filter, RECEIVER_NOT_EXPORTED)
            else registerReceiver(it, filter)
        }
        LogKit.i(TAG, "connect ${device.mac}, Bluetooth on: ${BluetoothAdapter.getDefaultAdapter()?.isEnabled}")
        // setPackage keeps the broadcast inside this app. It is sent after registering, so the new
        // receiver hears it.
        sendBroadcast(Intent(ACTION_CONNECTION).setPackage(packageName).apply {
            putExtra("deviceName", device.deviceName)
            putExtra("mac", device.mac)
            putExtra("connectionStatus", "0")
        })
    }

    /** Stores the bound watch on the server for the signed-in user. */
    suspend fun syncDeviceToCloud(device: PlatformSupportDevice): Pair<Boolean, Throwable?> = try {
        // A missing user still sends the request, with a null uid.
        val uid = UserConfigMMKV.user?.uid
        postRequest(
            "/user/device/match", hashMapOf(
                "uid" to uid, "duid" to device.deviceDuid, "deviceName" to device.deviceName, "mac" to device.mac,
                "imei" to device.imei, "product" to device.product, "protocolMode" to device.protocolMode,
                "iconPath" to device.iconPath, "deviceId" to device.deviceId
            ), true, false, CacheMode.ONLY_NETWORK
        ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
        // Success means only that the request and parsing did not throw; the body is ignored.
        true to null
    } catch (e: Exception) {
        // Failures come back in the pair instead of propagating, so callers must check the
        // Boolean. Cancellation of the calling coroutine is an Exception too and also lands here
        // as false.
        false to e
    }

    fun syncPersonalInfoToDevice() {
        LogKit.i(TAG, "personal info of ${UserConfigMMKV.user?.uid}: no watch connected")
    }

    fun disconnectDevice(isReconnect: Boolean) {
        // Nothing happens before a device has been received.
        val device = device ?: return
        scope.launch { disconnectDeviceSteps(device, isReconnect, this@HwSeriesBleService) }
    }

    fun bindDevice2(connect: Boolean, device: PlatformSupportDevice, isReconnect: Boolean) {
        // Runs on the service scope, so destroying the service cancels it.
        bindingDeviceJob = scope.launch { bindDevice2Steps(connect, this@HwSeriesBleService, device, isReconnect) }
    }

    override fun onDestroy() {
        // The receiver is unregistered and the scope cancelled before super.onDestroy, which
        // unregisters the Bluetooth receiver.
        receiver?.let { unregisterReceiver(it) }
        scope.cancel()
        super.onDestroy()
    }
}
