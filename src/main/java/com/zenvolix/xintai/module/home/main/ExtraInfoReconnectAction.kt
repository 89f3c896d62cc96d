/*
 * Zero-argument callback tied to one fragment and one device; invoking it hands both to
 * DeviceLogic to reconnect that previously bound device.
 */
package com.zenvolix.xintai.module.home.main

import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.module.DeviceLogic

internal class ExtraInfoReconnectAction(
    private val fragment: HomeXtFragment,
    private val boundDevice: PlatformSupportDevice
) : (() -> Unit) {
    override fun invoke() {
        DeviceLogic.reconnectOldDevice(fragment, boundDevice)
    }
}
