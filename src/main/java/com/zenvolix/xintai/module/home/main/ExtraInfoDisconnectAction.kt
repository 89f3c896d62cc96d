/*
 * Zero-argument callback tied to one fragment and one device; invoking it asks DeviceLogic to
 * disconnect that device using the fragment.
 */
package com.zenvolix.xintai.module.home.main

import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.module.DeviceLogic

internal class ExtraInfoDisconnectAction(
    private val fragment: HomeXtFragment,
    private val boundDevice: PlatformSupportDevice
) : (() -> Unit) {
    override fun invoke() {
        DeviceLogic.disconnectOldDevice(fragment, boundDevice)
    }
}
