/*
 * Exposes native app features to JavaScript running in a WebView: the page reads session and
 * device state, opens web or native screens, closes or refreshes its host, and starts a WeChat
 * membership payment. Every method works through the single `context` given at construction,
 * casting it to `Activity`, `CommonActivity` or `ShowRechargeActivity` as each call needs, and
 * returning quietly when the cast fails. The payment path runs `startPay`, then `startWeChatPay`
 * and `refreshVipCenter`, and finally hands the order to WeChat.
 */
package com.zenvolix.xintai.module.h5

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.WeChatPayOrder
import com.zenvolix.xintai.event.RefreshMembershipStatus
import com.zenvolix.xintai.mmkv.DeviceConfigMMKV
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.connect.DeviceScanQRCodeActivity
import com.zenvolix.xintai.module.connect.MyDeviceActivity
import com.zenvolix.xintai.module.cvd.CVDIntroActivity
import com.zenvolix.xintai.module.cvd.CVDResultActivity
import com.zenvolix.xintai.module.data.sport.SportDataDetailActivity
import com.zenvolix.xintai.module.data.sport.SportDataSummaryXtActivity
import com.zenvolix.xintai.module.home.HomeXtActivity
import com.zenvolix.xintai.module.home.health.HealthPlanActivity
import com.zenvolix.xintai.module.home.health.SportLibraryActivity
import com.zenvolix.xintai.module.home.onStartSportLogic
import com.zenvolix.xintai.module.home.personal.healthDoc.HealthDocumentActivity
import com.zenvolix.xintai.module.home.sport.SportDetailActivity
import com.zenvolix.xintai.module.launch.SplashScreenActivity
import com.zenvolix.xintai.module.medDevice.bind.MedDeviceBindActivity
import com.zenvolix.xintai.module.relative.RelativesManagerActivity
import com.zenvolix.xintai.module.report.HealthReportActivity
import com.zenvolix.xintai.network.HttpKit
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.doSomethingOnTopActivity
import com.zenvolix.xintai.tools.newAlertDialog
import com.zenvolix.xintai.tools.showErrorToast
import com.jstudio.jkit.JsonKit
import com.jstudio.jkit.LogKit
import com.ys.health.wxapi.WXEntryActivity
import com.ys.health.wxapi.WeChatHelper

import kotlin.reflect.javaType
import kotlin.reflect.typeOf

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

open class BaseJsInterface(val context: Context, var onRefreshBlock: (() -> Unit)? = null) {

    /**
     * Null values are replaced with empty strings, so the page always gets every key.
     * `isPreviewing` is sent as 1 or 0 rather than a boolean.
     */
    @JavascriptInterface
    open fun getTokenInfo(): String {
        val user = UserConfigMMKV.user
        val familyUserId = UserConfigMMKV.getSelectedFamilyId()
        return JsonKit.parseToJson(
            hashMapOf(
                "token" to (user?.token ?: ""),
                "familyUserId" to (familyUserId ?: ""),
                "mainUserId" to (user?.uid ?: ""),
                "lang" to HttpKit.currentLanguage,
                "country" to HttpKit.currentCountry,
                "clientType" to "xintai",
                "supplierDuid" to "YOUR_SUPPLIER_DUID",
                "appId" to "YOUR_APP_ID",
                "appSecret" to "YOUR_APP_SECRET",
                "isPreviewing" to if (SplashScreenActivity.isPreviewingVersion()) 1 else 0,
            )
        )
    }

    /**
     * Returns -1 when no product type has been saved.
     */
    @JavascriptInterface
    open fun getConnectedDevice(): Int {
        val product = DeviceConfigMMKV.getSavedProductType()
        return product?.deviceTypeCode ?: -1
    }

    /**
     * Sends 1 or 0 as an Int rather than a boolean, to match the other numeric flags given to the
     * page.
     */
    @JavascriptInterface
    open fun getSupportSportsStatus(): Int {
        return if (DeviceConfigMMKV.isSupportSport()) 1 else 0
    }

    @JavascriptInterface
    open fun shareContent(url: String) {
        val activity = (context as? Activity)
        activity?.runOnUiThread {
            LogKit.d(javaClass.simpleName, "发起分享，即将分享该页面$url")
        }
    }

    @JavascriptInterface
    open fun slectedSportsType() {
        val activity = context as? CommonActivity ?: return
        activity.onStartSportLogic()
    }

    /**
     * `titleBarStyle` is read with `optInt`, so a valid object without that key gives 0, and 0 is
     * passed on as is. `TITLE_BAR_NORMAL` is used only when `jsonParams` is null or not valid
     * JSON, because then the `!!` or the parser throws and `params` stays null.
     */
    @JavascriptInterface
    fun openPage(url: String, title: String?, jsonParams: String?) {
        var params: H5NavigateParams? = null
        try {
            val json = JSONObject(jsonParams!!)
            params = H5NavigateParams(json.optInt("titleBarStyle"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ShowWebActivity.loadUrl(context, url, title, params?.titleBarStyle ?: ShowWebActivity.TITLE_BAR_NORMAL)
    }

    @JavascriptInterface
    fun openNativePage(nativePageType: Int, jsonParams: String?) {
        Log.d("openNativePage", "nativePageType:$nativePageType, jsonParams:$jsonParams")
        // Parsing failures are caught and leave `params` null, so branches that need it do
        // nothing. With `{"duid":"a1"}`, `duid` is "a1", `id` and `time` are 0, and `uId` is "",
        // because the `opt` getters give defaults for missing keys.
        var params: NativeNavigateParams? = null
        try {
            val json = JSONObject(jsonParams!!)
            params = NativeNavigateParams(
                id = json.optLong("id"),
                uId = json.optString("uId"),
                time = json.optLong("time"),
                duid = json.optString("duid"),
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        when (nativePageType) {
            1001 -> {
                // This branch reparses `jsonParams` outside the try, and reads `current` with a
                // default of 0.
                val json = JSONObject(jsonParams!!)
                val current = json.optInt("current")
                context.startActivity(Intent(context, HealthPlanActivity::class.java).apply {
                    putExtra("arg1", current)
                })
            }

            1002 -> {
                // Does nothing when no family member is selected.
                val selectedFamilyId = UserConfigMMKV.getSelectedFamilyId() ?: return
                SportLibraryActivity.showContentByUid(context, selectedFamilyId)
            }

            2001 -> {
                // 查看健康总结报告
                val selectedFamilyId = UserConfigMMKV.getSelectedFamilyId() ?: return
                HealthReportActivity.loadReport(context, selectedFamilyId)
            }

            3001 -> {
                // 连接设备
                DeviceScanQRCodeActivity.scanAndBindDirectly(context)
            }

            3002 -> {
                // 意见反馈
                ShowWebActivity.showFeedback(context)
            }

            3003 -> {
                // 健康档案
                context.startActivity(Intent(context, HealthDocumentActivity::class.java))
            }

            3004 -> {
                // 心血管检测
                context.startActivity(Intent(context, CVDIntroActivity::class.java))
            }

            3005 -> {
                // 绑定的设备
                context.startActivity(Intent(context, MyDeviceActivity::class.java))
            }

            3006 -> {
                // 心血管检测报告
                CVDResultActivity.showResult(context)
            }

            3007 -> {
                // Preview builds send the user to the feedback page instead of online service.
                if (SplashScreenActivity.isPreviewingVersion()) {
                    ShowWebActivity.showFeedback(context)
                } else {
                    ShowWebActivity.showOnlineService(context)
                }
            }

            3008 -> {
                // 亲友管理
                RelativesManagerActivity.showList(context)
            }
            // 切换membership
            4000 -> {
                // The selected family id is changed only after the user confirms the dialog.
                // Finishing the activity leaves the page.
                val activity = context as? CommonActivity ?: return
                activity.newAlertDialog(
                    R.string.switch_member_hint,
                    {
                        // Returns only when parsing failed. A parsed object without `uId` gives
                        // "", which is then stored.
                        val uId = params?.uId ?: return@newAlertDialog
                        UserConfigMMKV.setSelectedFamilyId(uId)
                        activity.finish()
                    }
                )
            }

            // 运动详情
            4001 -> {
                // Because `optString` returns "" rather than null for a missing key, this null
                // check skips the call only when parsing failed.
                val duid = params?.duid
                if (duid != null) {
                    SportDetailActivity.viewDetail(context, duid)
                }
            }

            // 打开某天的运动详情
            4002 -> {
                params?.let {
                    // `it.time` is 0 when the key was absent.
                    SportDataDetailActivity.showContent(context, 1, true, it.time)
                }
            }

            // 所有的运动数据列表
            4003 -> {
                context.startActivity(Intent(context, SportDataSummaryXtActivity::class.java))
            }

            // 健康报告详情
            4004 -> {
                Log.d("invoke 4004", params?.toString() ?: "nothing")
                val duid = params?.duid
                if (duid != null) {
                    HealthReportActivity.loadReportDetail(context, duid)
                }
            }

            // 绑定医疗设备页
            4005 -> {
                context.startActivity(Intent(context, MedDeviceBindActivity::class.java))
            }
        }
    }

    @JavascriptInterface
    fun pop(h5PageType: Int) {
        // Type 3 returns to the home screen. With `FLAG_ACTIVITY_CLEAR_TOP`, an existing home
        // instance in the task is brought forward and the activities above it are finished. Any
        // other type just closes the current activity.
        if (h5PageType == 3) {
            (context as? Activity)?.startActivity(Intent(context, HomeXtActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            })
        } else {
            (context as? Activity)?.finish()
        }
    }

    @JavascriptInterface
    fun refresh() {
        // The host-supplied block runs on the main thread. Nothing happens if the context is not
        // an Activity or no block is set.
        val activity = context as? Activity ?: return
        activity.runOnUiThread {
            onRefreshBlock?.invoke()
        }
    }

    @JavascriptInterface
    fun setTitle(title: String) {
        val activity = context as? CommonActivity ?: return
        activity.runOnUiThread {
            activity.setAppBarTitle(title)
        }
    }

    @JavascriptInterface
    fun onVipStatusChanged() {
        // Broadcasts on the default EventBus, so any subscriber can reload membership state.
        EventBus.getDefault().post(RefreshMembershipStatus())
    }

    @JavascriptInterface
    fun openMiniProgram(jsonParams: String?) {
        WeChatHelper.navigationToMedHandStoreWxMiniApp(jsonParams)
    }

    @JavascriptInterface
    fun startPay(jsonParams: String) {
        // Clears any previous order id first, so the stored id belongs only to the order this call
        // creates.
        ShowRechargeActivity.setOrderId("")
        val params = JSONObject(jsonParams)
        // These direct casts throw if a key is missing or holds another type. `payMethod` is read
        // here but not passed on.
        val payMethod = params.get("payMethod") as Int
        val familyUserId = params.get("familyUserId") as String
        val shopId = params.get("shopId") as Int
        LogKit.d(javaClass.simpleName, "json=${jsonParams}")
        // The payment task runs on the top activity, with a progress dialog shown before it starts
        // and dismissed when it ends.
        doSomethingOnTopActivity {
            runTask({
                startWeChatPay(familyUserId, shopId)
            }, null, {
                showProgressDialog(R.string.load_pay_service)
            }, {
                dismissProgressDialog()
            })
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    private suspend fun startWeChatPay(familyUserId: String, shopId: Int) {
        // Stops before any network request when WeChat is not installed.
        if (!WXEntryActivity.iwxApi.isWXAppInstalled()) {
            showErrorToast(R.string.not_installed_wechat)
            return
        }
        // Creates the order on the server and suspends until it is parsed into a `WeChatPayOrder`.
        // `paymentUid` is the logged-in user who pays, and `uid` is the family member who receives
        // the membership.
        val order = postRequest(
            "/ys/wxpay/appPay",
            hashMapOf<String, Any?>(
                "vipType" to shopId,
                "paymentUid" to UserConfigMMKV.user?.uid,
                "uid" to familyUserId,
            ),
            true,
            false,
            CacheMode.ONLY_NETWORK,
        ).toParser(ResultBodyDataParser<WeChatPayOrder>(typeOf<WeChatPayOrder>().javaType)).await()
        (context as? ShowRechargeActivity)?.setFamilyUserId(familyUserId)
        // Asks the recharge page to reload through its `refreshH5()` function. It runs only after
        // the order request has returned.
        refreshVipCenter(familyUserId)
        // 再跳转微信页面
        ShowRechargeActivity.setOrderId(order.orderId)
        // The order id is stored before the request goes to WeChat, so the id can be read when the
        // payment result comes back.
        WXEntryActivity.sendPayRep(order.toPayReq())
    }

    private fun refreshVipCenter(familyUserId: String) {
        // Works only when the host is a `ShowRechargeActivity` with a WebView `baseWebView`.
        // Otherwise it does nothing, and the script's result is ignored.
        val webView = (context as? ShowRechargeActivity)?.findViewById<WebView>(R.id.baseWebView)
        webView?.evaluateJavascript("javascript:refreshH5()"
        ) {
        }
    }

}
