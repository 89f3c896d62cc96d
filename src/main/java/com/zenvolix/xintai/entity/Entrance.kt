/*
 * Entrance item whose name and icon are Ints; only desc can be reassigned.
 */
package com.zenvolix.xintai.entity

data class Entrance(val id: Int, val name: Int, val icon: Int, var desc: String)
