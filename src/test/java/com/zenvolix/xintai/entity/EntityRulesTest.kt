package com.zenvolix.xintai.entity

import org.junit.Assert.assertEquals
import org.junit.Test

class EntityRulesTest {
    private fun alarm(type: Int?) = MedAlarmItem(null, null, null, null, null, null, null, null, null, null, type)

    @Test
    fun alarmTypeNameMapsKnownCodesAndFallsThroughForTheRest() {
        assertEquals("紧急求助", alarm(3).getAlarmTypeName())
        assertEquals("走出围栏", alarm(11).getAlarmTypeName())
        assertEquals("心率偏高", alarm(1).getAlarmTypeName())
        assertEquals("心率偏高", alarm(null).getAlarmTypeName())
    }
}
