/*
 * Receives WeChat SDK callbacks and turns a successful authorization into an app login or a
 * hand-off to LoginXtActivity. The SDK intent is dispatched to onResp from initialize and again
 * from onNewIntent. An authorized response's code first fetches the WeChat profile from the
 * backend. That profile then either drives a login POST or is passed to LoginXtActivity. Denied,
 * cancelled and other outcomes show a toast and close the screen, while network errors return to
 * LoginXtActivity.
 */
package com.ys.health.wxapi

import android.content.Intent
import com.zenvolix.xintai.App
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.common.CommonApp
import com.zenvolix.xintai.entity.User
import com.zenvolix.xintai.entity.UserWXInfo
import com.zenvolix.xintai.module.home.navigateToHome
import com.zenvolix.xintai.module.login.LoginXtActivity
import com.zenvolix.xintai.network.Api
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.getErrorMsg
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.showErrorToast
import com.jstudio.jkit.IntentKit
import com.jstudio.jkit.JsonKit
import com.jstudio.jkit.ToastKit
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.ys.health.R
import kotlinx.coroutines.delay
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class WXEntryActivity : CommonActivity(), IWXAPIEventHandler {

    companion object {

        val iwxApi: IWXAPI by lazy { WeChatHelper.iWXApi }

        /**
         * If WeChat is not installed, an error is shown and nothing is sent; otherwise the app id
         * is registered before each request.
         */
        fun sendPayRep(req: BaseReq) {
            if (!iwxApi.isWXAppInstalled) {
                showErrorToast(R.string.not_installed_wechat)
                return
            }
            iwxApi.registerApp(WeChatHelper.appId)
            iwxApi.sendReq(req)
        }
    }

    override fun initialize() {
        try {
            // An intent the SDK cannot handle closes the activity at once; exceptions are only
            // printed, leaving the screen open.
            if (!iwxApi.handleIntent(intent, this)) finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setViewLayout() = R.layout.activity_fragment_container

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        iwxApi.handleIntent(intent, this)
    }

    override fun onBackPressedSupport() {
        IntentKit.start(this, LoginXtActivity::class.java)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // A null response gives a null errCode and so falls to the failure branch.
        when (resp?.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                // Only the authorization code is passed on, and the screen stays open while the
                // login task runs.
                loginOrRegister((resp as SendAuth.Resp).code)
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                ToastKit.show(R.string.wechat_login_denied)
                finish()
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                ToastKit.show(R.string.login_canceled)
                finish()
            }
            else -> {
                ToastKit.show(R.string.login_failure)
                finish()
            }
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    private fun loginOrRegister(wxCode: String) {
        // The first lambda does the network work, the second reports errors, and the last two show
        // and dismiss the progress dialog.
        runTask({
            val params = hashMapOf<String, Any>()
            params["code"] = wxCode
            // The same params map is reused: this GET carries only code, and the entries added
            // below go to the login POST.
            val wxInfo = getRequest(Api.Person.GET_WX_INFO, params, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .toParser(ResultBodyDataParser<UserWXInfo>(typeOf<UserWXInfo>().javaType)).await()
            params["wxCode"] = wxCode
            params["loginType"] = WeChatHelper.loginType
            params["wxOpenId"] = wxInfo.openId
            // When register is false, no login call is made and the profile is serialized to JSON
            // under "arg2" for LoginXtActivity.
            if (!wxInfo.register) {
                params["userName"] = wxInfo.nickName
                params["nickName"] = wxInfo.nickName
                params["avatar"] = wxInfo.avatar
                val intent = Intent(this@WXEntryActivity, LoginXtActivity::class.java)
                intent.putExtra("arg2", JsonKit.parseToJson(wxInfo))
                startActivity(intent)
                finish()
            } else {
                val user = postRequest(Api.Person.LOGIN, params, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                    .toParser(ResultBodyDataParser<User>(typeOf<User>().javaType)).await()
                (CommonApp.obtain() as App).onSignIn(user)
                // Waits one second inside the task after onSignIn before navigating home.
                delay(1000)
                navigateToHome()
            }
        }, {
            showErrorToast(it.getErrorMsg())
            // Opens LoginXtActivity after the error toast; this screen is not finished here.
            onBackPressedSupport()
        }, {
            showProgressDialog(R.string.doing_login)
        }, {
            dismissProgressDialog()
        })
    }
}
