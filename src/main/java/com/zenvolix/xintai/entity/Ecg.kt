package com.zenvolix.xintai.entity

/**
 * Frequency times duration gives the sample count, e.g. 250 × 30 = 7500.
 */
class Ecg {
	var duid = ""

	/** 心电开始测量的时间 */
	var startTime = 0L

	/** 采样频率 */
	var frequency = 0

	/** 测量时长，单位s */
	var duration = 0

	/** 原始心电波数据 */
	var originSign: String? = null

	/** 平均心率，次/分钟 */
	var avgHeartRate = 0.0

	/** 平均hrv，毫秒 */
	var avgHrv = 0.0

	/** 平均qt，毫秒 */
	var avgQt = 0.0

	/** 心电结果多次检测之和 */
	var ecgResult: Int? = null

	/** AI结果是否已经查看过了，1已查看，0未查看 */
	var isUnlock: Int? = null
}
