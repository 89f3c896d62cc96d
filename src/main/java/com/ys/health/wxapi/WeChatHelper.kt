/*
 * Wraps the WeChat OpenSDK in one singleton that sends login, mini-program launch and
 * customer-service requests to the installed WeChat app. A single IWXAPI instance is created
 * lazily on first use and shared by every method. Apart from login, each request goes through
 * sendReqAfterInstall, which shows a toast and sends nothing when WeChat is missing. Responses
 * arrive asynchronously through the SDK, so no method here returns a result.
 */
package com.ys.health.wxapi

import com.zenvolix.xintai.common.CommonApp
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.tools.showErrorToast
import com.jstudio.jkit.ToastKit
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ys.health.R
import org.json.JSONObject

object WeChatHelper {

    const val loginType = 3

    const val appId = "YOUR_WECHAT_APP_ID"

    /**
     * Built on first access from the application context returned by CommonApp.obtain(); the third
     * argument asks the SDK to check the app signature.
     */
    private val iwxApi: IWXAPI by lazy { WXAPIFactory.createWXAPI(CommonApp.obtain(), appId, true) }

    /**
     * Read-only view of the same shared instance; reading it creates the instance if nothing has
     * yet.
     */
    val iWXApi: IWXAPI get() = iwxApi

    /**
     * Does its own install check and is the only method here that calls registerApp before
     * sending. It requests an auth code with the snsapi_userinfo scope.
     */
    fun sendWXLoginRep() {
        if (!iwxApi.isWXAppInstalled) {
            ToastKit.show(R.string.not_installed_wechat)
            return
        }
        iwxApi.registerApp(appId)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        iwxApi.sendReq(req)
    }

    /**
     * Runs block with the shared API only when WeChat is installed; otherwise the user sees the
     * not-installed toast.
     */
    private fun sendReqAfterInstall(block: (IWXAPI) -> Unit) {
        if (!iwxApi.isWXAppInstalled) {
            ToastKit.show(R.string.not_installed_wechat)
            return
        }
        block(iwxApi)
    }

    fun navigationToXintaiStoreWxMiniApp(path: String? = null) {
        sendReqAfterInstall {
            val req = WXLaunchMiniProgram.Req()

            req.userName = "YOUR_STORE_MINI_PROGRAM_ID"
            // Only null falls back to the dashboard page; an empty string is sent as the path
            // unchanged.
            req.path = path ?: "pages/home/dashboard/index"
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            it.sendReq(req)
        }
    }

    fun navigationToMedHandVipCenterMiniApp() {
        sendReqAfterInstall {
            val req = WXLaunchMiniProgram.Req()

            req.userName = "YOUR_HEALTH_MINI_PROGRAM_ID"
            // The family id is read at call time, so it reflects the currently selected family.
            req.path = "pagesD/vip/index?uid=${UserConfigMMKV.getSelectedFamilyId()}"
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            it.sendReq(req)
        }
    }

    fun navigationToMedHandStoreWxMiniApp(jsonParams: String? = null) {
        sendReqAfterInstall {
            // No params read as an empty object. Malformed JSON throws JSONException from inside
            // the guard block, so no request is sent.
            val jsonObject = JSONObject(jsonParams ?: "{}")
            val id = jsonObject.optString("id")
            // optString returns "" for a missing key, and ifEmpty turns that into null. For
            // example, {"id":"x"} opens mini program x on the default alias page. A missing id
            // leaves userName empty.
            val path = jsonObject.optString("path").ifEmpty { null }

            val req = WXLaunchMiniProgram.Req()

            req.userName = id
            req.path = path ?: "pages/home/dashboard/index?alias=G5e9LsNcYK"
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            it.sendReq(req)
        }
    }

    fun toMedHandShopMallByHome() {
        sendReqAfterInstall {
            val req = WXLaunchMiniProgram.Req()
            req.userName = "YOUR_SHOP_MINI_PROGRAM_ID"  // 小程序原始id
            req.path = "packages/shop/goods/group/index?shopAutoEnter=1&alias=2g0st1v7dl72g"
            // 拉起小程序页面的路径
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 可选打开 开发版，体验版和正式版
            it.sendReq(req)
        }
    }

    /**
     * Targets the same mini program as toMedHandShopMallByHome but opens the dashboard page
     * instead of the goods group page.
     */
    fun toMedHandShopMallByTabLayout() {
        sendReqAfterInstall {
            val req = WXLaunchMiniProgram.Req()
            req.userName = "YOUR_SHOP_MINI_PROGRAM_ID"  // 小程序原始id
            req.path = "pages/home/dashboard/index"
            // 拉起小程序页面的路径
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 可选打开 开发版，体验版和正式版
            it.sendReq(req)
        }
    }

    fun toMedHealthShare() {
        sendReqAfterInstall {
            val req = WXLaunchMiniProgram.Req()
            req.userName = "YOUR_HEALTH_MINI_PROGRAM_ID"
            // 拉起小程序页面的路径
            req.path = "pagesD/share/index?uid=${UserConfigMMKV.getUser()?.uid}"
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 可选打开 开发版，体验版和正式版
            it.sendReq(req)
        }
    }

    fun toMedHandService() {
        sendReqAfterInstall {
            // Customer service chat needs a minimum WeChat API level
            if (it.getWXAppSupportAPI() < Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                showErrorToast("暂不支持")
                return@sendReqAfterInstall
            }

            // The corp id and the kfid URL together identify the customer-service account to open.
            val req = WXOpenCustomerServiceChat.Req()
            req.corpId = "YOUR_CORP_ID"
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"
            it.sendReq(req)
        }
    }
}
