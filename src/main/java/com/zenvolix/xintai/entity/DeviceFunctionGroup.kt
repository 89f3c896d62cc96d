/*
 * Bundles an id and groupNameRes with a read-only list of DeviceFunction children.
 */
package com.zenvolix.xintai.entity

data class DeviceFunctionGroup(
    val id: Long,
    val groupNameRes: Int,
    val children: List<DeviceFunction>
)
