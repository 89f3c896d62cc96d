/*
 * Callback that matches ExtraInfoReconnectAction: invoking it passes the fragment and device
 * captured at construction to DeviceLogic.reconnectOldDevice.
 */
package com.zenvolix.xintai.module.home.main

import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.module.DeviceLogic

internal class ExtraInfoReconnectAltAction(
    private val fragment: HomeXtFragment,
    private val boundDevice: PlatformSupportDevice
) : (() -> Unit) {
    override fun invoke() {
        DeviceLogic.reconnectOldDevice(fragment, boundDevice)
    }
}
