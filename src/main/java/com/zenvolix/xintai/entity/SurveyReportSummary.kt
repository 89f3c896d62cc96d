package com.zenvolix.xintai.entity

/**
 * 检测报告列表
 */
data class SurveyReportSummary(
	val current     : Int,
	val hitCount    : Boolean,
	val pages       : Int,
	val total       : Int,
	val records     : List<SurveyReport>
)
