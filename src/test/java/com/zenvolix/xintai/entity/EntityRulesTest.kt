/*
 * Pins two entity rules. MedAlarmItem.getAlarmTypeName maps type codes to names, and code 1 and
 * null give the same name. The radar devices build their first address row by joining the address
 * parts that are present, and give an empty string when there is no address.
 */
package com.zenvolix.xintai.entity

import org.junit.Assert.assertEquals
import org.junit.Test

class EntityRulesTest {
    /**
     * Only the last argument, the type code, is set.
     */
    private fun alarm(type: Int?) = MedAlarmItem(null, null, null, null, null, null, null, null, null, null, type)

    @Test
    fun alarmTypeNameMapsKnownCodesAndFallsThroughForTheRest() {
        assertEquals("紧急求助", alarm(3).getAlarmTypeName())
        assertEquals("走出围栏", alarm(11).getAlarmTypeName())
        assertEquals("心率偏高", alarm(1).getAlarmTypeName())
        assertEquals("心率偏高", alarm(null).getAlarmTypeName())
    }

    @Test
    fun radarRegionRowLeavesOutMissingNames() {
        val address = DeviceAddress(null, null, null, null, null, "杭州市", null, null, null, null, null, null, null, null, null, "浙江省", null, null, null)
        val sleepRadar = SleepRadarDevice(null, null, null, null, null, null, null, null, address, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
        assertEquals("浙江省杭州市", sleepRadar.sleepRadarAddressList[0].address)
        val fallRadar = FallRadarDevice(null, address, null, null, null, null, null, null, null, null, null, null, null, null, null)
        assertEquals("浙江省杭州市", fallRadar.fallRadarAddressList[0].address)
        assertEquals("", fallRadar.copy(deviceAddress = null).fallRadarAddressList[0].address)
    }
}
