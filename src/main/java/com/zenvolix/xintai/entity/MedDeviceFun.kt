/*
 * Pairs an Int icon value with a non-null title string.
 */
package com.zenvolix.xintai.entity

data class MedDeviceFun(val icon:Int,val title:String) {
}
