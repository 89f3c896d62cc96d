/*
 * Defines login type code 8 for Google sign-in.
 */
package com.ys.health.wxapi

object GoogleHelper {
    const val loginType = 8
}
