/*
 * Immutable doctor record; its Int fields and duid are non-null, and the other strings may be
 * null.
 */
package com.zenvolix.xintai.entity

data class DoctorTeam(
    val departmentName: String?,
    val doctorPid: Int,
    val duid: String,
    val institutionName: String?,
    val institutionPid: Int,
    val pid: Int,
    val sex: Int,
    val technicalTitle: String?,
    val userName: String?
)
