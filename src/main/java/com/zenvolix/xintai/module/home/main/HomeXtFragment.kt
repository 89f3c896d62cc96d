/*
 * Drives the data tab. doExtra loads the selected family member's bound devices, the paired watch
 * and the first page of articles in one runTask behind a loading dialog. bindEvent wires clicks to
 * this package's actions and watches the connection state. Both adapters are created in initialize
 * and must exist before bindEvent and doExtra use them. Article paging is keyed on the id of the
 * last shown article.
 */
package com.zenvolix.xintai.module.home.main

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.ArticleItem
import com.zenvolix.xintai.entity.BindDevice
import com.zenvolix.xintai.entity.MyMedDevice
import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.connect.BaseService
import com.zenvolix.xintai.module.data.sleepRadar.SleepRadarSummaryActivity
import com.zenvolix.xintai.module.h5.ShowWebActivity
import com.zenvolix.xintai.module.home.fetchBoundWatch
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.network.ResultBodyArrayParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

/**
 * The data tab: the selected family member's devices as cards, their sleep radar, the paired watch with reconnect
 * and disconnect, and articles loaded a page at a time.
 */
class HomeXtFragment : CommonFragment() {

    /**
     * Set in initialize; bindEvent and doExtra rely on initialize running first.
     */
    private lateinit var deviceAdapter: BindDeviceAdapter
    private lateinit var articleAdapter: ArticleAdapter

    override fun setViewLayout(): Int = R.layout.fragment_xt_home

    override fun initialize() {
        deviceAdapter = BindDeviceAdapter(supportActivity)
        view.findViewById<RecyclerView>(R.id.deviceRecyclerView).adapter = deviceAdapter
        // Starts with no data; doExtra fills it with the first page.
        articleAdapter = ArticleAdapter(null, supportActivity, R.layout.item_rv_article)
        view.findViewById<RecyclerView>(R.id.articleRecyclerView).adapter = articleAdapter
    }

    override fun bindEvent() {
        // Each click builds a new DeviceClickAction for the tapped BindDevice.
        deviceAdapter.setOnItemClickBlock { _, position, _ -> DeviceClickAction(this)(deviceAdapter.getItem(position)) }
        articleAdapter.setOnItemClickBlock { _, position, _ ->
            val item = articleAdapter.getItem(position)
            // contentType 0 opens the article by its duid, and 1 loads its link under the
            // article-detail title. Any other type, or a missing duid or link, makes the tap do
            // nothing.
            if (item.contentType == 0 && !item.articleDuid.isNullOrEmpty()) {
                ShowWebActivity.showArticleByDuid(supportActivity, item.articleDuid)
            } else if (item.contentType == 1 && !item.link.isNullOrEmpty()) {
                ShowWebActivity.loadUrl(supportActivity, item.link, forString(R.string.article_detail))
            }
        }
        // A disconnected (201) watch leaves the tab.
        BaseService.liveConnectingDeviceState.observe(this) {
            // This only hides the watch panel; showWatch makes it visible again on the next load.
            if (it == 201) view.findViewById<View>(R.id.extraInfoLayout).isVisible = false
        }
        view.findViewById<View>(R.id.openMyDevice).setOnClickListener {
            runTask { OpenMyDeviceAction(this@HomeXtFragment).invoke(this) }
        }
        // The selected member's sleep radar: its summary, with the IMEI of the radar bound to them if any.
        view.findViewById<View>(R.id.openSleepRadar).setOnClickListener {
            // With no selected member, the tap does nothing.
            val uid = UserConfigMMKV.selectedFamilyId ?: return@setOnClickListener
            runTask({
                // Looks up the member's devices and takes the first bound one of type 3. A failed
                // request or no match leaves radar null.
                val radar = getRequest(
                    "/ys-device/selectMyDeviceList", hashMapOf("uid" to uid), true, false,
                    CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                ).toParser(ResultBodyArrayParser<MyMedDevice>(typeOf<MyMedDevice>().javaType)).tryAwait()
                    ?.firstOrNull { it.type == 3 && it.isBind }
                // The summary opens either way. A null IMEI is stored as a null "arg2", which the
                // summary reads as no radar bound.
                startActivity(Intent(supportActivity, SleepRadarSummaryActivity::class.java)
                    .putExtra("arg1", uid).putExtra("arg2", radar?.imei))
            }, null, ShowLoadingAction(this), DismissLoadingAction(this))
        }
        view.findViewById<View>(R.id.loadMoreArticle).setOnClickListener {
            // Continues after the id of the last article shown. An empty list gives 0, which
            // getMoreArticle treats as the first page, replacing the list.
            val lastId = articleAdapter.collection?.lastOrNull()?.id ?: 0L
            runTask({ LoadMoreArticleAction(this@HomeXtFragment, lastId).invoke(this) }, null, ShowLoadingAction(this), DismissLoadingAction(this))
        }
    }

    override fun doExtra() {
        // Without a selected family member nothing is loaded and the tab stays empty.
        val uid = UserConfigMMKV.selectedFamilyId ?: return
        runTask({
            // tryAwait gives null when the device request fails and nothing is cached, and that
            // null is what setData receives.
            deviceAdapter.setData(
                getRequest(
                    "/detectionDevice/getBoundDevices", hashMapOf("uid" to uid), true, false,
                    CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                ).toParser(ResultBodyArrayParser<BindDevice>(typeOf<BindDevice>().javaType)).tryAwait()
            )
            // The three loads run one after another in the same task, so the loading dialog stays
            // up until the articles arrive. The watch is the signed-in user's, not the selected
            // member's.
            fetchBoundWatch()?.let { showWatch(it) }
            // 0 asks for the first page, which replaces the list; this task's scope is passed so
            // the request starts inside it.
            getMoreArticle(0, this)
        }, null, ShowLoadingAction(this), DismissLoadingAction(this))
    }

    /**
     * The listeners are reset on every load and each captures this watch, so the buttons act on
     * the latest watch returned.
     */
    private fun showWatch(watch: PlatformSupportDevice) {
        view.findViewById<View>(R.id.extraInfoLayout).isVisible = true
        view.findViewById<TextView>(R.id.extraInfoDeviceName).text = watch.deviceName
        view.findViewById<View>(R.id.extraInfoReconnect).setOnClickListener { ExtraInfoReconnectAction(this, watch)() }
        view.findViewById<View>(R.id.extraInfoDisconnect).setOnClickListener { ExtraInfoDisconnectAction(this, watch)() }
    }

    /**
     * Loads the page of articles after [lastId] (0: the first page) and adds it to the list; a short page is the
     * last, so the load-more button goes.
     */
    suspend fun getMoreArticle(lastId: Long, scope: CoroutineScope) {
        // async(scope).tryAwait() runs the request in the caller's coroutine and gives null on
        // failure. In that case the list and the button are left unchanged.
        val list = getRequest(
            "/find/article/list/base/article", hashMapOf("lastId" to lastId, "pageSize" to PAGE_SIZE), true, false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(ResultBodyArrayParser<ArticleItem>(typeOf<ArticleItem>().javaType)).async(scope).tryAwait() ?: return
        if (lastId == 0L) articleAdapter.setData(list) else articleAdapter.addData(list)
        // For example, with PAGE_SIZE 10 a page of 10 keeps the button and a page of 7 hides it. A
        // last page of exactly 10 keeps it, and the next tap then fetches an empty page, which
        // hides it.
        view.findViewById<View>(R.id.loadMoreArticle).isVisible = list.size == PAGE_SIZE
    }

    /**
     * Rows of the member's bound detection devices, each showing only its IMEI; doExtra fills
     * them.
     */
    class BindDeviceAdapter(context: Context) : ListAdapter<BindDevice>(context, null) {
        override fun setViewLayout(type: Int): Int = R.layout.item_rv_bind_device

        override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: BindDevice) {
            holder.containerView.findViewById<TextView>(R.id.deviceId).text = "IMEI: ${entity.imei}"
        }
    }

    companion object {
        /**
         * Sent as pageSize and compared with the returned count to tell a full page from the last
         * one.
         */
        private const val PAGE_SIZE = 10
    }
}
