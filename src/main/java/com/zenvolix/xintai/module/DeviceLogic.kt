/*
 * Routes watch actions by series. List rows and taps ask DeviceConfigMMKV for the bound series and
 * read BaseService's connection LiveData for state. connect hands HwSeries products to
 * HwSeriesBleService and posts the not-connected state for any other product. disconnect stops
 * that service, clears the saved device and posts the disconnected state. Every check compares
 * series, not single devices, so two watches of the same series count alike.
 */
package com.zenvolix.xintai.module

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.common.CommonApp
import com.zenvolix.xintai.common.HandleScanResultCommonFragment
import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.entity.ProductType
import com.zenvolix.xintai.entity.isHwSeries
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.mmkv.DeviceConfigMMKV
import com.zenvolix.xintai.module.connect.BaseService
import com.zenvolix.xintai.module.connect.MyDeviceActivity
import com.zenvolix.xintai.module.connect.DeviceScanQRCodeActivity
import com.zenvolix.xintai.module.connect.hwSeries.HwSeriesBleService
import com.zenvolix.xintai.module.home.main.HomeXtFragment
import com.zenvolix.xintai.tools.forColor
import com.zenvolix.xintai.tools.newAlertDialog
import com.zenvolix.xintai.view.SwipeMenuLayout
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter

/**
 * What the device list, the home data tab and the add-device screen do with a watch: draw its row,
 * connect, reconnect or disconnect it. The bound watch is the one DeviceConfigMMKV keeps.
 */
object DeviceLogic {

    /** The row's watch is of the bound series. */
    private fun isBound(device: PlatformSupportDevice): Boolean =
        DeviceConfigMMKV.productTypeOf(device.product)?.let { it == DeviceConfigMMKV.savedProductType } ?: false

    /** Fills a Bluetooth row of item_rv_connected_device; the bound watch passes -1 to [onDelClick]. */
    fun buildMyDeviceItem(
        context: Context,
        holder: BaseRecyclerAdapter.Holder,
        device: PlatformSupportDevice,
        battery: Int,
        onContentClick: ((BaseRecyclerAdapter.Holder, Int) -> Unit)?,
        onDelClick: ((SwipeMenuLayout, Int) -> Unit)?
    ) {
        val view = holder.containerView
        // Example: a row whose product maps to HwSeries while HwSeries is saved is bound. A
        // product of no known series gives null and so is never bound.
        val bound = isBound(device)
        // Only the bound row can show as connected, and only while the last posted state is 139. A
        // state never posted reads as null and shows not connected.
        val connected = bound && BaseService.liveConnectingDeviceState.value == 139
        ImageKit.loadOssUrl(ImageKit.with(context), device.iconPath).centerCrop()
            .into(view.findViewById<ImageView>(R.id.deviceImg))
        view.findViewById<TextView>(R.id.deviceName).text = device.deviceName
        view.findViewById<TextView>(R.id.deviceStatus).apply {
            setText(if (connected) R.string.connected else R.string.not_connected)
            setTextColor(if (connected) forColor(R.color.label_normal) else ResKit.forAttrColor(context, R.attr.text_4))
        }
        view.findViewById<TextView>(R.id.isUsing).isVisible = bound
        view.findViewById<TextView>(R.id.deviceBattery).apply {
            isVisible = connected
            text = "$battery%"
        }
        // Reset on every bind so a reused holder never keeps the alpha of another row.
        view.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = 1f
        // A device with no MAC is shown by its IMEI instead.
        view.findViewById<TextView>(R.id.deviceId).text = device.mac?.let { "MAC: $it" } ?: "IMEI: ${device.imei}"
        view.findViewById<ImageView>(R.id.delDevice).setOnClickListener {
            // The position is read at click time rather than at bind, so it follows later inserts
            // and removals. The bound row sends -1 instead so the caller can tell it apart.
            onDelClick?.invoke(view.findViewById(R.id.swipeMenuLayout), if (bound) -1 else holder.bindingAdapterPosition)
        }
        view.findViewById<ConstraintLayout>(R.id.contentLayout).setOnClickListener {
            onContentClick?.invoke(holder, holder.bindingAdapterPosition)
        }
    }

    /** Right after a watch is bound (MyDeviceActivity's "arg1"), its quick settings open. */
    fun toSimpleSettings(activity: MyDeviceActivity, isFirstBind: Boolean) {
        // Only a first bind opens quick settings; later visits do nothing here.
        if (isFirstBind) SimpleSettingsAction(activity).invoke()
    }

    /**
     * A tapped Bluetooth row connects its watch; while a watch of another series is bound, that one
     * is unpaired first, once the user confirms.
     */
    fun onDeviceClickLogic(
        activity: MyDeviceActivity,
        device: PlatformSupportDevice,
        onUnbind: (ProductType, PlatformSupportDevice) -> Unit,
        onConnect: () -> Unit
    ) {
        // Goes through DeviceConfig's getter, which decodes the stored device again.
        val saved = DeviceConfigMMKV.savedProductType
        // A device of no known series never equals the saved series, so it also asks to unpair
        // first. With nothing saved, the connect runs at once.
        if (saved != null && saved != DeviceConfigMMKV.productTypeOf(device.product)) {
            // The saved series is captured now and handed to onUnbind together with the new
            // device.
            activity.newAlertDialog(R.string.unpair_to_connect_new_device, { onUnbind(saved, device) })
        } else {
            onConnect()
        }
    }

    /**
     * Connects a Bluetooth watch: the Huawei series through HwSeriesBleService. The other series'
     * watch SDKs are not in this build, so those report "not connected" (134) at once.
     */
    fun connect(context: Context, device: PlatformSupportDevice, isReconnect: Boolean) {
        // The service branch answers later through the LiveData. The other branch posts 134 at
        // once, though postValue still delivers it on the main thread afterwards.
        if (isHwSeries(device.product)) HwSeriesBleService.connect(context, device, isReconnect)
        else BaseService.liveConnectingDeviceState.postValue(134)
    }

    /** Unpairs the bound watch of [type]: its service stops and the saved watch is forgotten. */
    fun disconnect(type: ProductType) {
        if (type == ProductType.HwSeries) {
            // Only the HwSeries service is stopped; for other series only the stored config and
            // the state change.
            CommonApp.obtain().stopService(Intent(CommonApp.obtain(), HwSeriesBleService::class.java))
        }
        // Clears the whole device store, so the JiAi settings and alias go too, not just the
        // device.
        DeviceConfigMMKV.clearConfig()
        // Posted after clearing, so observers that read DeviceConfigMMKV on 201 already see no
        // bound watch.
        BaseService.liveConnectingDeviceState.postValue(201)
    }

    fun disconnectOldDevice(fragment: HomeXtFragment, device: PlatformSupportDevice) {
        // A product of no known series does nothing: no service stop, no clearing and no state
        // change.
        DeviceConfigMMKV.productTypeOf(device.product)?.let { disconnect(it) }
    }

    fun reconnectOldDevice(fragment: HomeXtFragment, device: PlatformSupportDevice) {
        // Always reconnects with isReconnect true.
        connect(fragment.supportActivity, device, true)
    }

    /** A picked supported device: Bluetooth ones are connected, 4G ones are bound by their IMEI code. */
    fun toConnectFragment(fragment: HandleScanResultCommonFragment, device: PlatformSupportDevice) {
        // protocolMode 1 takes the connect path. Any other value, null included, opens the IMEI
        // entry screen.
        if (device.protocolMode == 1) connect(fragment.supportActivity, device, false)
        else DeviceScanQRCodeActivity.scanAndBindDirectly(fragment.supportActivity)
    }

    /**
     * The footprint screen of the bound watch's series. No watch series has one in this build, so
     * the container stays empty.
     */
    fun loadRootFragmentWithDeviceType(activity: CommonActivity) {
    }
}
