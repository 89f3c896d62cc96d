/*
 * One function entry; by default it has a submenu, no toggle, empty extraInfo and is supported.
 */
package com.zenvolix.xintai.entity

data class DeviceFunction constructor(
    val id:Long,
    var nameRes:Int,
    var hasSubMenu:Boolean = true,
    var hasToggle:Boolean = false,
    var toggleState:Boolean = false,
    var extraInfo:String="",
    var isSupport :Boolean = true
)
