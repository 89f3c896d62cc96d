/*
 * Application subclass that, once CommonApp has stored the instance, sets up MMKV storage and
 * watches every activity's lifecycle, and later persists the signed-in user.
 */
package com.zenvolix.xintai

import com.zenvolix.xintai.common.CommonApp
import com.zenvolix.xintai.entity.User
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.tools.TopActivityCallbacks
import com.tencent.mmkv.MMKV

class App : CommonApp() {

    override fun onCreate() {
        super.onCreate()
        // MMKV.initialize must run before any MMKV instance is opened, so it comes first.
        MMKV.initialize(this)
        registerActivityLifecycleCallbacks(TopActivityCallbacks)
    }

    /**
     * Crash reporting and in-app upgrade checks; neither service is available in this build.
     */
    fun configCrashAndUpgrade() {}

    /**
     * Keeps the signed-in user (with its token) for the next starts.
     */
    fun onSignIn(user: User) {
        UserConfigMMKV.user = user
    }
}
