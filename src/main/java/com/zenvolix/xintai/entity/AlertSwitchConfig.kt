/*
 * One alert toggle: a string resource as its label and an on/off flag that is changed in place.
 */
package com.zenvolix.xintai.entity

import androidx.annotation.StringRes

data class AlertSwitchConfig(
    @StringRes val name: Int,
    var isEnable: Boolean
)
