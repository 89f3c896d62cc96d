/*
 * Shows the outcome of a WeChat payment. The SDK intent is dispatched to onResp on creation and on
 * each new intent. A pay response selects the success, cancel or failure theme of the inherited
 * result screen.
 */
package com.ys.health.wxapi

import android.content.Intent
import com.zenvolix.xintai.payResult.PayResultAbsActivity
import com.jstudio.jkit.LogKit
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : PayResultAbsActivity(), IWXAPIEventHandler {

    override fun initialize() {
        super.initialize()
        WXEntryActivity.iwxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        WXEntryActivity.iwxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        LogKit.i(javaClass.simpleName, "type: ${resp?.type} code: ${resp?.errCode}")
        // Responses of any other type, and a null response, are logged but leave the screen
        // unchanged.
        when (resp?.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX -> when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> buildSuccessTheme()
                BaseResp.ErrCode.ERR_USER_CANCEL -> buildCancelTheme()
                else -> buildFailureTheme()
            }
        }
    }
}
