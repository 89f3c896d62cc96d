/*
 * Holds one case record with nullable text fields and turns its create and follow-up time strings
 * into Long values through changeTimeToStamp.
 */
package com.zenvolix.xintai.entity

import com.zenvolix.xintai.tools.changeTimeToStamp

data class MedCaseItem(
    val createTime: String?,
    val createUserName: String?,
    val createUserPid: String?,
    val diagnosticInfo: String?,
    val disease: String?,
    val drugDose: String?,
    val drugName: String?,
    val followUpTime: String?,
    val inspectionItems: String?,
    val pid: Long,
    val uid: String?,
    val urls: String?
){
    /**
     * A null createTime returns 0 without calling the converter.
     */
    fun getCreateTimeMillis():Long{
        return if(createTime != null)changeTimeToStamp(createTime,"yyyy-MM-dd HH:mm") else 0
    }

    /**
     * Recomputed on every read, and a null followUpTime gives 0.
     */
    val followTimeMillis:Long get(){
        return if(followUpTime != null)changeTimeToStamp(followUpTime,"yyyy-MM-dd HH:mm") else 0
    }
}
