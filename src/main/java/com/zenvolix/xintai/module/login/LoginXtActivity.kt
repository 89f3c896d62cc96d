/*
 * Wires the WeChat sign-in button. The activity neither waits for nor handles the outcome itself.
 */
package com.zenvolix.xintai.module.login

import android.view.View
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.ys.health.wxapi.WeChatHelper

/**
 * Sign-in with WeChat: the button asks the WeChat app for an auth code, which comes back through WXEntryActivity.
 */
class LoginXtActivity : CommonActivity() {

    override fun setViewLayout() = R.layout.activity_login_xt

    override fun bindEvent() {
        findViewById<View>(R.id.weChatLogin).setOnClickListener {
            // The request is sent and the tap handler returns at once, leaving this screen open.
            WeChatHelper.sendWXLoginRep()
        }
    }
}
