package com.zenvolix.xintai

import com.zenvolix.xintai.common.CommonApp
import com.zenvolix.xintai.entity.User
import com.zenvolix.xintai.mmkv.UserConfigMMKV

class App : CommonApp() {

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
