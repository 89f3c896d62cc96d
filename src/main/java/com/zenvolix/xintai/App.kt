package com.zenvolix.xintai

import com.zenvolix.xintai.common.CommonApp

class App : CommonApp() {

    /**
     * Crash reporting and in-app upgrade checks; neither service is available in this build.
     */
    fun configCrashAndUpgrade() {}
}
