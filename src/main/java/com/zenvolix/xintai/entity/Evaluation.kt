/*
 * Mutable card data shaped like DynamicCardInfo, but jumpType here is a nullable String.
 */
package com.zenvolix.xintai.entity

data class Evaluation(
    var title: String?,
    var subTitle: String?,
    var iconImg: String?,
    var bgImg: String?,
    var button: String?,
    var jumpType: String?,
    var params: JumpParams?
)
