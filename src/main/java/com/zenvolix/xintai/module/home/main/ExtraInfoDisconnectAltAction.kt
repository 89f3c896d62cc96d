/*
 * Callback that behaves like ExtraInfoDisconnectAction: invoking it passes the stored fragment and
 * device to DeviceLogic.disconnectOldDevice.
 */
package com.zenvolix.xintai.module.home.main

import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.module.DeviceLogic

internal class ExtraInfoDisconnectAltAction(
    private val fragment: HomeXtFragment,
    private val boundDevice: PlatformSupportDevice
) : (() -> Unit) {
    override fun invoke() {
        DeviceLogic.disconnectOldDevice(fragment, boundDevice)
    }
}
