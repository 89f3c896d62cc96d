package com.zenvolix.xintai.entity

/**
 * 睡眠雷达指令
 */
data class SleepRadarCmd(val title:String,var isEnable:Boolean)
