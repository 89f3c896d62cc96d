/*
 * Shares watch state between services and screens through process-wide companion LiveData. While
 * any subclass service is alive, it keeps liveBluetoothToggleState current by seeding it in
 * onCreate and then updating it from the adapter's state-change broadcasts.
 */
package com.zenvolix.xintai.module.connect

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import androidx.lifecycle.MutableLiveData

/**
 * Base of the watch services. Its companion LiveData carry the watch to the screens: the
 * connection state (33 connecting, 38 info synced, 134 not connected, 137 sync failed,
 * 139 connected, 201 disconnected), the battery level and whether Bluetooth is on.
 */
abstract class BaseService : Service() {

    companion object {
        val liveConnectingDeviceState = MutableLiveData<Int>()
        val liveDeviceBattery = MutableLiveData<Int>()
        val liveBluetoothToggleState = MutableLiveData<Boolean>()
    }

    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing intent gives a null state, and a missing extra gives STATE_OFF; both
            // report off. The turning-on and turning-off states also read as off.
            val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
            liveBluetoothToggleState.postValue(state == BluetoothAdapter.STATE_ON)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Seeded at once because the receiver hears only later changes. A device with no Bluetooth
        // adapter reads as off.
        liveBluetoothToggleState.postValue(BluetoothAdapter.getDefaultAdapter()?.isEnabled == true)
        registerReceiver(bluetoothReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so the receiver never outlives the service.
        unregisterReceiver(bluetoothReceiver)
        super.onDestroy()
    }

    /**
     * Used only as a started service; binding returns null.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
