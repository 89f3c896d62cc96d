/*
 * Suspending fragment extension whose whole body is a call to initAddressInfo().
 */
package com.zenvolix.xintai.module.medDevice

suspend fun RadarAddressSetFragment.initExtraAddressTwo() {
    initAddressInfo()
}
