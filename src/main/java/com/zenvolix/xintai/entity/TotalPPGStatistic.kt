package com.zenvolix.xintai.entity

/**
 * 汇总智能检测数据
 */
data class TotalPPGStatistic(
	val af                    : Int,
	val highRate              : Int,
	val irregular             : Int,
	val lowRate               : Int,
	val normal                : Int,
	val prematureBeats        : Int,
	val middlePrematureBeats  : Int,
	val highPrematureBeats    : Int,
	val minHr                 : Double,
	val maxHr                 : Double,
	val avgHeart              : Double,
	val ppgCountStaticList    : List<PpgCountItem>,
)
