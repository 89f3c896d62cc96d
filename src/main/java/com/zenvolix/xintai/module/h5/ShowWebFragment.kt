/*
 * Shows web content in a WebView; the loading mode, source and options come from the arguments
 * built by getFragment. initialize wires the JS bridge, the scroll relay to ShowWebActivity and
 * pull-to-refresh before loading, so all of them are in place when the page arrives.
 */
package com.zenvolix.xintai.module.h5

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import me.yokeyword.fragmentation.ISupportFragment

/** The web content of ShowWebActivity: a URL, rich text or a URL loaded by POST. */
class ShowWebFragment : CommonFragment() {

    /**
     * Arguments are read lazily on first use in initialize. requireArguments throws if the
     * fragment was created without an arguments bundle.
     */
    private val action by lazy { requireArguments().getInt("arg1") }
    private val content by lazy { requireArguments().getString("arg2") ?: "" }
    private val enableRefresh by lazy { requireArguments().getBoolean("arg3") }
    private val shouldOverrideUrl by lazy { requireArguments().getBoolean("arg4") }
    private val extraContent by lazy { requireArguments().getString("arg5") }

    override fun setViewLayout(): Int = R.layout.fragment_show_web

    override fun initialize() {
        val webView = requireView().findViewById<WebView>(R.id.baseWebView)
        webView.settings.javaScriptEnabled = true
        // DOM storage is off by default in WebView, and pages that use localStorage need it.
        webView.settings.domStorageEnabled = true
        // Links the page opens load in this view instead of leaving the app.
        if (shouldOverrideUrl) webView.webViewClient = WebViewClient()
        // The page's calls to native code; its refresh() reloads the page.
        webView.addJavascriptInterface(BaseJsInterface(supportActivity) { webView.reload() }, JS_BRIDGE)
        // Only a ShowWebActivity host receives the scroll offset. In any other host the as? cast
        // gives null and the event is dropped.
        webView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            (supportActivity as? ShowWebActivity)?.onWebViewScroll(scrollY)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setEnableRefresh(enableRefresh)
            setEnableLoadMore(false)
            // finishRefresh runs right after the reload is requested, so the spinner closes
            // without waiting for the page to load.
            setOnRefreshListener {
                webView.reload()
                finishRefresh()
            }
        }
        when (action) {
            // Here content is the HTML itself, not an address.
            ShowWebActivity.OPERATE_LOAD_RICH_CONTENT -> webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
            // content is the address and extraContent the POST body, encoded as UTF-8 bytes by
            // toByteArray. Null extra content sends an empty body.
            ShowWebActivity.OPERATE_POST_URL -> webView.postUrl(content, (extraContent ?: "").toByteArray())
            else -> webView.loadUrl(content)
        }
    }

    companion object {
        /** The name web pages call the native bridge by. */
        const val JS_BRIDGE = "android"

        /**
         * Packs the five values into "arg1" to "arg5" in the order the lazy fields read them. Any
         * action other than the two named constants loads content as a plain URL.
         */
        fun getFragment(action: Int, content: String?, enableRefresh: Boolean, shouldOverrideUrl: Boolean, extraContent: String?): ISupportFragment =
            ShowWebFragment().apply {
                arguments = bundleOf(
                    "arg1" to action,
                    "arg2" to content,
                    "arg3" to enableRefresh,
                    "arg4" to shouldOverrideUrl,
                    "arg5" to extraContent,
                )
            }
    }
}
