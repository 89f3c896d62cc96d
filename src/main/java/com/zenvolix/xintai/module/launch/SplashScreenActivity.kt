package com.zenvolix.xintai.module.launch

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.home.navigateToHome
import com.zenvolix.xintai.module.login.LoginXtActivity

/**
 * The launcher: a signed-in user goes to the main screen, anyone else to the login screen.
 */
class SplashScreenActivity : CommonActivity() {

    companion object {
        /**
         * True while a version is under store review; this build is never one.
         */
        fun isPreviewingVersion(): Boolean = false
    }

    override fun setViewLayout() = R.layout.activity_fragment_container

    override fun initialize() {
        if (UserConfigMMKV.user != null) {
            navigateToHome()
        } else {
            startActivity(android.content.Intent(this, LoginXtActivity::class.java))
            finish()
        }
    }
}
