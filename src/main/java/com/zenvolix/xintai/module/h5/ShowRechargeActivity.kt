/*
 * Opens the VIP centre web page in a WebView with JavaScript on and the shared native bridge
 * attached. The companion keeps the order id in process memory between the pay call and the pay
 * result page.
 */
package com.zenvolix.xintai.module.h5

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.network.Api

/** The membership (VIP) centre page; the page orders through the JS bridge's startPay. */
class ShowRechargeActivity : CommonActivity() {

    private var familyUserId: String? = null

    /** The family member the order being paid is for. */
    fun setFamilyUserId(familyUserId: String) {
        this.familyUserId = familyUserId
    }

    override fun setViewLayout(): Int = R.layout.activity_show_recharge

    override fun initialize() {
        setAppBarTitle(R.string.vip_center)
        findViewById<WebView>(R.id.baseWebView).apply {
            settings.javaScriptEnabled = true
            // The bridge's refresh callback reloads this WebView. The bridge is added before
            // loadUrl, because WebView only exposes an interface to pages loaded after it is
            // added.
            addJavascriptInterface(BaseJsInterface(this@ShowRechargeActivity) { reload() }, ShowWebFragment.JS_BRIDGE)
            loadUrl(Api.Url.H5_VIP_CENTER)
        }
    }

    companion object {
        /**
         * Empty until setOrderId is called. As a companion field it is lost when the process ends.
         */
        private var payingOrderId = ""

        /** The order last sent to WeChat pay, read by the pay result page. */
        val orderId: String
            get() = payingOrderId

        fun setOrderId(id: String) {
            payingOrderId = id
        }

        fun showVipCenter(context: Context) {
            context.startActivity(Intent(context, ShowRechargeActivity::class.java))
        }
    }
}
