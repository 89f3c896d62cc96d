/*
 * Shows the outcome screen after a payment: it picks a success, cancellation or failure theme from
 * the intent's result code, then fetches the order whose id is held in
 * ShowRechargeActivity.orderId and fills in its details. initialize registers the loading overlay
 * before any theme method runs, because each theme calls loadOrderInfo, which later hides that
 * overlay. Subclasses can override any theme method or the loader.
 */
package com.zenvolix.xintai.payResult

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.OrderInfo
import com.zenvolix.xintai.loadsir.ListLoadingCallback
import com.zenvolix.xintai.module.h5.ShowRechargeActivity
import com.zenvolix.xintai.network.Api
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.tools.transparentStatusBar
import com.google.android.material.button.MaterialButton
import com.jstudio.jkit.round
import com.jstudio.jkit.setCompoundDrawable
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import kotlinx.coroutines.launch
import java.lang.reflect.Type
import kotlin.reflect.typeOf
import kotlin.reflect.jvm.javaType
import rxhttp.toParser
import rxhttp.tryAwait

open class PayResultAbsActivity : CommonActivity() {

    /**
     * Assigned in initialize; it must be set before the coroutine in loadOrderInfo reaches
     * showSuccess.
     */
    private lateinit var loadService: LoadService<Any>

    // 0: success, -2: cancelled, anything else: failure
    private val resultType by lazy { intent.getIntExtra("arg1", 0) }

    override fun initialize() {
        transparentStatusBar(this, true)
        this.setAppBarTitle(R.string.order_detail)
        loadService = LoadSir.getDefault().register(this)
        loadService.showCallback(ListLoadingCallback::class.java)
        // A missing "arg1" extra defaults to 0 and so shows success; values such as 1 or -1 fall
        // to failure.
        when (resultType) {
            0 -> {
                buildSuccessTheme()
            }
            -2 -> {
                buildCancelTheme()
            }
            else -> {
                buildFailureTheme()
            }
        }
    }

    override fun bindEvent() {
        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener { this.finish() }
        val button = findViewById<MaterialButton>(R.id.iKnown)
        button.setOnClickListener { this.finish() }
    }

    open fun buildSuccessTheme() {
        findViewById<TextView>(R.id.payResult).setText(R.string.pay_success)
        findViewById<TextView>(R.id.payResult).setCompoundDrawable(R.mipmap.img_pay_success)
        loadOrderInfo()
    }

    open fun buildFailureTheme() {
        findViewById<TextView>(R.id.payResult).setText(R.string.pay_failure)
        findViewById<TextView>(R.id.payResult).setCompoundDrawable(R.mipmap.img_pay_fail)
        loadOrderInfo()
    }

    open fun buildCancelTheme() {
        findViewById<TextView>(R.id.payResult).setText(R.string.pay_cancel)
        // Cancellation reuses the failure icon and differs only in its text.
        findViewById<TextView>(R.id.payResult).setCompoundDrawable(R.mipmap.img_pay_fail)
        loadOrderInfo()
    }

    open fun loadOrderInfo() {
        lifecycleScope.launch {
            val params = hashMapOf("orderId" to ShowRechargeActivity.orderId)
            // Builds the Java Type of OrderInfo so that ResultBodyDataParser can turn the response
            // data into that class.
            val orderInfoType: Type = typeOf<OrderInfo>().javaType
            val data = getRequest(Api.Pay.GET_ORDER_INFO, params)
                .toParser<OrderInfo>(ResultBodyDataParser(orderInfoType))
                .tryAwait()
            // The overlay is hidden before the null check, so a failed or empty request still
            // reveals the page with the layout's default labels.
            loadService.showSuccess()
            if (data == null) return@launch
            findViewById<TextView>(R.id.orderNo).text = data.orderId
            // The amount is treated as hundredths, so 1999 shows as 19.99.
            findViewById<TextView>(R.id.price).text = (data.amount / 100f).round(2)
            findViewById<TextView>(R.id.orderTime).text = data.createTimeStr
            findViewById<TextView>(R.id.orderAccount).text = "示例商户"
            // Only codes 1 and 3 have named methods; any other code shows "--".
            findViewById<TextView>(R.id.orderMethod).text = when (data.paymentMethod) {
                1 -> forString(R.string.wechat_pay)
                3 -> forString(R.string.ali_pay)
                else -> "--"
            }
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_pay_result
    }
}
