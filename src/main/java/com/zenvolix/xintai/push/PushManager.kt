/*
 * Connects the device to the XG push service. initializePush registers the device, and
 * InitializePushCallback later triggers the binding of the signed-in user's uid.
 */
package com.zenvolix.xintai.push

import com.zenvolix.xintai.common.CommonApp
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.tencent.android.tpush.XGPushManager

object PushManager {
    /**
     * Registers this device for push; InitializePushCallback binds the user once registration succeeds.
     */
    fun initializePush() {
        XGPushManager.registerPush(CommonApp.obtain(), InitializePushCallback())
    }

    /**
     * Binds the push account to the signed-in user's uid; with nobody signed in nothing is bound.
     */
    fun bindPushTokenToUserId() {
        // Uses the uid as the account name; the result of the binding goes to
        // BindPushTokenCallback.
        val uid = UserConfigMMKV.user?.uid ?: return
        XGPushManager.bindAccount(CommonApp.obtain(), uid, BindPushTokenCallback())
    }
}
