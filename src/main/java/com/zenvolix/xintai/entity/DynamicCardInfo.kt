/*
 * Mutable card description whose Int jumpType goes with nullable JumpParams; all strings may be
 * null.
 */
package com.zenvolix.xintai.entity

data class DynamicCardInfo(
    var bgImg: String?,
    var button: String?,
    var iconImg: String?,
    var jumpType: Int,
    var params: JumpParams?,
    var subTitle: String?,
    var title: String?,
    var uid: String?
)
