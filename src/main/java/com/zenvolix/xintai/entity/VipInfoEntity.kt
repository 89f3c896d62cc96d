package com.zenvolix.xintai.entity

/**
 * Membership state and the bound doctor. vipState 1 or 2 and vipType 1 to 3 are the values the
 * personal page tells apart; effectiveDate is in milliseconds.
 */
data class VipInfoEntity(
    val departmentName: String?,
    val doctorAvatar: String?,
    val doctorName: String?,
    val doctorTeamVoList: List<DoctorTeam>?,
    val doctorTechnical: String?,
    val effectiveDate: Long?,
    val hasBindDoctor: Boolean,
    val hospitalName: String?,
    val realDoctorAvatar: String?,
    val vipState: Int?,
    val vipType: Int?
)
