/*
 * Suspending extension on the fragment that only delegates to its initAddressInfo().
 */
package com.zenvolix.xintai.module.medDevice

suspend fun RadarAddressSetFragment.initExtraAddressOne() {
    initAddressInfo()
}
