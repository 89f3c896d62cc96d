/*
 * Shows either a web page or a block of rich text inside ShowWebFragment, with a title bar whose
 * look is chosen by the caller. The companion functions are the entry points: each packs what to
 * show into intent extras, namely an operateAction code plus positional keys arg1 to arg6, and
 * starts this activity. The activity reads those extras lazily, picks one of three layouts by
 * title-bar style, and hands the content, refresh flag, override flag and extra parameters to the
 * fragment. For the transparent style, onWebViewScroll switches the title bar between transparent
 * and opaque as the vertical scroll offset crosses 200.
 */
package com.zenvolix.xintai.module.h5

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.HealthPlan
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.launch.UserAgreementFragment
import com.zenvolix.xintai.network.HttpKit
import com.zenvolix.xintai.tools.forColor
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.tools.transparentStatusBar
import com.jstudio.jkit.LogKit
import com.jstudio.jkit.ResKit

class ShowWebActivity : CommonActivity() {
    companion object {
        /**
         * Values stored under the operateAction extra; ShowWebFragment receives them as its action
         * argument.
         */
        const val OPERATE_LOAD_URL = 0 //加载网页
        const val OPERATE_LOAD_RICH_CONTENT = 1 //加载富文本
        const val OPERATE_POST_URL = 2 //加载网页（传URL参数）

        /**
         * Values stored under arg3; setViewLayout maps each one to a layout, and unknown values
         * fall back to the normal layout.
         */
        const val TITLE_BAR_NORMAL = 0
        const val TITLE_BAR_EXPAND = 1
        const val TITLE_BAR_TRANSPARENT = 2

        //加载url
        fun loadUrl(context: Context, url: String, title: String? = "", style: Int = TITLE_BAR_NORMAL, enableRefresh: Boolean = false) {
            // An empty url starts nothing, and no error is reported. Callers that pass a blank
            // page address simply get no screen.
            if (url.isEmpty()) {
                return
            }
            // arg4 and arg5 are not set here, so the activity reads them as null and false.
            Intent(context, ShowWebActivity::class.java).apply {
                putExtra("operateAction", OPERATE_LOAD_URL)
                putExtra("arg1", url)
                putExtra("arg2", title)
                putExtra("arg3", style)
                putExtra("arg6", enableRefresh)
                context.startActivity(this)
            }
        }

        //显示富文本
        fun loadRichText(context: Context, richTextContent: String, title: String? = "") {
            // arg1 carries the rich text itself rather than an address. arg3 is omitted, so the
            // title bar defaults to TITLE_BAR_NORMAL.
            if (richTextContent.isEmpty()) {
                return
            }
            Intent(context, ShowWebActivity::class.java).apply {
                putExtra("operateAction", OPERATE_LOAD_RICH_CONTENT)
                putExtra("arg1", richTextContent)
                putExtra("arg2", title)
                context.startActivity(this)
            }
        }

        //意见反馈
        fun showFeedback(context: Context) {
            // Without a stored user nothing opens. Empty profile fields are replaced with fixed
            // fallbacks, so every key in the query string always has a value.
            val user = UserConfigMMKV.getUser() ?: return
            val params = "nickname=${if (user.nickName.isNullOrEmpty()) "佚名" else user.nickName}" +
                    "&avatar=${if (user.avatar.isNullOrEmpty()) "https://cdn.example/01APP_RESOURCE/04PLACEHOLDER/img_def_avatar.png" else user.avatar}" +
                    "&openid=${user.uid}" +
                    "&contact=${if (user.phone.isNullOrEmpty()) "NoContent" else user.phone}" +
                    "&userName=${if (user.userName.isNullOrEmpty()) "NoName" else user.userName}"
            val url = "https://support.qq.com/product/PRODUCT_ID?d-wx-push=1"
            LogKit.d("ShowWebActivity", "link:${url}, params:${params}")
            // This is the only starter that uses OPERATE_POST_URL. The query-style params travel
            // separately in arg4 instead of being appended to the url.
            Intent(context, ShowWebActivity::class.java).apply {
                putExtra("operateAction", OPERATE_POST_URL) //通过post方式加载网页
                putExtra("arg1", url)
                putExtra("arg2", forString(R.string.feedback))
                putExtra("arg3", TITLE_BAR_NORMAL)
                putExtra("arg4", params)
                putExtra("arg5", true) //重定义url加载的方式
                context.startActivity(this)
            }
        }

        //发现tab
        fun showDiscoverHome(context: Context) {
            // arg6 set to true is what turns on pull-to-refresh for this page. Most other starters
            // leave it unset, so it defaults to false.
            Intent(context, ShowWebActivity::class.java).apply {
                putExtra("operateAction", OPERATE_LOAD_URL)
                putExtra("arg1", "https://h5.example/#/pages/index/index")
                putExtra("arg2", forString(R.string.discover_tab))
                putExtra("arg6", true) //支持下拉刷新
                putExtra("arg3", TITLE_BAR_NORMAL)
                context.startActivity(this)
            }
        }

        //自测报告
         fun showHealthMonthlyReport(context: Context, date: String, uId: String){
             Intent(context, ShowWebActivity::class.java).apply {
                 putExtra("operateAction", OPERATE_LOAD_URL)
                 putExtra("arg1", "https://h5.example/#/pages/healthReport/index?date=${date}&uid=${uId}")
                 // An empty title makes initialize call setAppBarTitle with an empty string.
                 putExtra("arg2", "")
                 putExtra("arg3", TITLE_BAR_NORMAL)
                 context.startActivity(this)
             }
         }

        //显示文章
        fun showArticleByDuid(context: Context, duid: String) {
            // Goes through loadUrl, so the title bar takes loadUrl's default style,
            // TITLE_BAR_NORMAL.
            loadUrl(context, "https://h5.example/#/pages/newsDetail/newsDetail?type=1&duid=$duid", forString(R.string.article_detail))
        }

        //组合测评详情
        fun showEvaluationDetail(context: Context, pid: Long) {
            Intent(context, ShowWebActivity::class.java).apply {
                putExtra("operateAction", OPERATE_LOAD_URL)
                putExtra("arg1", "https://h5.example/#/pages/questionnaire/questionnaire?pid=$pid")
                putExtra("arg2", "")
                putExtra("arg3", TITLE_BAR_NORMAL)
                context.startActivity(this)
            }
        }

        //组合测评结果
        fun showEvaluationResult(context: Context, pid: Long, title: String) {
            Intent(context, ShowWebActivity::class.java).apply {
                putExtra("operateAction", OPERATE_LOAD_URL)
                // Uri.encode keeps characters in the title from breaking the query. For example,
                // "A&B" becomes "A%26B" and does not start a new parameter.
                putExtra("arg1", "https://h5.example/#/pages/questionnaireResult/questionnaireResult?questionnairePid=$pid&title=${Uri.encode(title)}")
                putExtra("arg2", "")
                putExtra("arg3", TITLE_BAR_NORMAL)
                context.startActivity(this)
            }
        }

        //健康画像
        fun showHealthPortrait(context: Context) {
            Intent(context, ShowWebActivity::class.java).apply {
                putExtra("operateAction", OPERATE_LOAD_URL)
                putExtra("arg1", "https://h5.example/#/pages/healthPortrait/healthPortrait")
                putExtra("arg2", forString(R.string.health_portrait))
                // This style starts with a transparent title bar over the page. onWebViewScroll
                // later makes it opaque once the page is scrolled.
                putExtra("arg3", TITLE_BAR_TRANSPARENT)
                context.startActivity(this)
            }
        }

        //运动详情
        fun showSportDetail(context: Context, duid: String) {
            Intent(context, ShowWebActivity::class.java).apply {
                putExtra("operateAction", OPERATE_LOAD_URL)
                putExtra("arg1", "https://h5.example/#/pages/sportDetail/sportDetail?duid=$duid")
                putExtra("arg2", forString(R.string.sport_detail))
                putExtra("arg3", TITLE_BAR_TRANSPARENT)
                context.startActivity(this)
            }
        }

        //运动统计
        fun showSportStatisticDetail(context: Context) {
            Intent(context, ShowWebActivity::class.java).apply {
                putExtra("operateAction", OPERATE_LOAD_URL)
                putExtra("arg1", "https://h5.example/#/pages/sportStatistics/sportStatistics")
                putExtra("arg2", forString(R.string.sport_statistic))
                putExtra("arg3", TITLE_BAR_NORMAL)
                context.startActivity(this)
            }
        }

        //计划详情
        fun showPlanDetail(context: Context, plan: HealthPlan) {
            // The page needs both values. If either is null or empty, nothing opens.
            if (plan.schemeUrl.isNullOrEmpty() || plan.duid.isNullOrEmpty()) {
                return
            }
            Intent(context, ShowWebActivity::class.java).apply {
                putExtra("operateAction", OPERATE_LOAD_URL)
                // schemeUrl is itself an address nested inside this query, so it is encoded.
                // Otherwise its own ? and & would be read as parameters of the outer url.
                putExtra("arg1", "https://h5.example/#/pages/planDetail/index?url=${Uri.encode(plan.schemeUrl)}&duid=${plan.duid}&type=${plan.type}")
                putExtra("arg2", plan.title)
                putExtra("arg3", TITLE_BAR_NORMAL)
                context.startActivity(this)
            }
        }

        //家庭健康
        fun showFamilyHealth(context: Context) {
            Intent(context, ShowWebActivity::class.java).apply {
                putExtra("operateAction", OPERATE_LOAD_URL)
                putExtra("arg1", "https://h5.example/#/pages/familyHealthReport/familyHealthReport")
                putExtra("arg2", "")
                putExtra("arg3", TITLE_BAR_TRANSPARENT)
                context.startActivity(this)
            }
        }

        //帮助中心
        fun showHelpCenter(context: Context) {
            Intent(context, ShowWebActivity::class.java).apply {
                putExtra("operateAction", OPERATE_LOAD_URL)
                putExtra("arg1", "https://h5.example/#/pages/helpCenter/helpCenter")
                putExtra("arg2", forString(R.string.help_center))
                // Neither arg3 nor arg6 is set, so this page uses the normal title bar and has no
                // refresh.
                context.startActivity(this)
            }
        }

        //使用协议
        fun showUserProtocol(context: Context) {
            val type = 1
            // "%3A" is a percent-encoded colon. The type number follows it, which gives the two
            // agreement pages duid values that differ only in their last character.
            val duid = "e6f600c2f5a94f6998801f44750953e3%3A${type}"
            loadUrl(context, "https://h5.example/#/pages/privacyAgreement/privacyAgreement?type=${type}&duid=${duid}&lang=${HttpKit.getCurrentLanguage()}", UserAgreementFragment.protocol)
        }

        //隐私协议
        fun showPrivacyStatement(context: Context) {
            val type = 2
            // Same construction as showUserProtocol, with type 2 in both the type parameter and
            // the duid suffix.
            val duid = "e6f600c2f5a94f6998801f44750953e3%3A${type}"
            loadUrl(context, "https://h5.example/#/pages/privacyAgreement/privacyAgreement?type=${type}&duid=${duid}&lang=${HttpKit.getCurrentLanguage()}", UserAgreementFragment.privacy)
        }

        //在线客服
        fun showOnlineService(context: Context) {
            // The user is fetched again for the token. If either uid or token is missing, the page
            // does not open.
            val uid = UserConfigMMKV.getUser()?.uid ?: return
            val country = HttpKit.getCurrentCountry()
            val language = HttpKit.getCurrentLanguage()
            val token = UserConfigMMKV.getUser()?.token ?: return
            val MM_APP_ID = "APP_ID"
            val MM_APP_SECRET = "APP_SECRET"
            val url = "https://h5.example/#/pages/intelligent/index?uid=$uid&country=$country&deviceFlag=e&lang=${language}&appId=$MM_APP_ID&appSecret=$MM_APP_SECRET&token=${token}"
            loadUrl(context, url, forString(R.string.service_communication))
        }

        //伴护会话列表
        fun showDoctorChatList(context: Context, doctorUid: String) {
            // Both the list and chat pages need the current user's uid and token, and neither
            // opens without them.
            val uid = UserConfigMMKV.getUser()?.uid ?: return
            val token = UserConfigMMKV.getUser()?.token ?: return
            val url = "https://medical.example/#/pages/message/list?sendUid=$uid&receiverUid=$doctorUid&token=$token"
            loadUrl(context, url, forString(R.string.health_housekeeper))
        }

        //伴护会话
        fun showDoctorChat(context: Context, doctorUid: String) {
            val uid = UserConfigMMKV.getUser()?.uid ?: return
            val token = UserConfigMMKV.getUser()?.token ?: return
            val url = "https://medical.example/#/pages/message/chat?sendUid=$uid&receiverUid=${doctorUid}&token=$token"
            loadUrl(context, url, forString(R.string.doctor_communication))
        }

        //显示华为认证链接
        fun showHuaweiAuthorization(context: Context, url: String){
            // Forwards the address unchanged with the default title and style. An empty address
            // therefore opens nothing.
            loadUrl(context, url)
        }
    }

    /**
     * Each property reads its extra on first access, which happens after the activity has its
     * intent. Missing extras give OPERATE_LOAD_URL, TITLE_BAR_NORMAL, null strings or false.
     */
    private val action by lazy { intent.getIntExtra("operateAction", OPERATE_LOAD_URL) }
    private val loadContent by lazy { intent.getStringExtra("arg1") }
    private val pageTitle by lazy { intent.getStringExtra("arg2") }
    private val titleBarStyle by lazy { intent.getIntExtra("arg3", TITLE_BAR_NORMAL) }
    private val extraContent by lazy { intent.getStringExtra("arg4") }
    private val shouldOverrideUrl by lazy { intent.getBooleanExtra("arg5", false) }
    private val enableRefresh by lazy { intent.getBooleanExtra("arg6", false)}
    /**
     * Uses titleBarStyle, so the layout follows the arg3 extra. Any style without its own branch
     * gets the normal title bar.
     */
    override fun setViewLayout(): Int {
        return when (titleBarStyle) {
            TITLE_BAR_EXPAND -> R.layout.activity_show_web_view_expand_title_bar
            TITLE_BAR_TRANSPARENT -> R.layout.activity_show_web_view_transparent_title_bar
            else -> R.layout.activity_show_web_view_normal_title_bar
        }
    }

    override fun initialize() {
        // If no title was passed, pageTitle is null and the bar shows an empty string.
        setAppBarTitle(pageTitle ?: "")
        //bind width title bar
        appBar = findViewById(com.ys.health.R.id.appBar)
        appBarLeftButton = findViewById(com.ys.health.R.id.appBarLeftButton)
        appBarTitle = findViewById(com.ys.health.R.id.appBarTitle)
        // All the content-related extras are handed to the fragment here. pageTitle and
        // titleBarStyle stay with the activity.
        loadRootFragment(R.id.fragmentContainer, ShowWebFragment.getFragment(action, loadContent, enableRefresh, shouldOverrideUrl, extraContent))
        //initialize with title bar (transparent)
        if (titleBarStyle == TITLE_BAR_TRANSPARENT) {
            transparentStatusBar(this, false)
            // Setting the flag together with the transparent look keeps the state that
            // onWebViewScroll compares against in step with what is on screen.
            isAppBarTransparent = true
            appBar?.setBackgroundColor(forColor(R.color.transparent))
            appBarTitle?.setTextColor(forColor(R.color.white))
            appBarLeftButton?.setColorFilter(forColor(R.color.white))
        }
    }

    override fun bindEvent() {
        appBarLeftButton?.setOnClickListener {
            // The title bar's back button goes through the same back handling as the system back
            // key.
            onBackPressedSupport()
        }
    }

    private var appBar: View? = null
    private var appBarLeftButton: ImageView? = null
    /**
     * This flag is only true while the transparent style is showing its transparent look. It lets
     * onWebViewScroll restyle the bar once per crossing of the threshold rather than on every
     * scroll event.
     */
    private var isAppBarTransparent = false
    private var appBarTitle: TextView? = null
    /**
     * Does nothing for other title-bar styles. For example, offsets of 150 then 250 switch the bar
     * to opaque once, a further 300 changes nothing, and going back to 100 restores the
     * transparent look.
     */
    fun onWebViewScroll(y: Int) {
        if (titleBarStyle == TITLE_BAR_TRANSPARENT) {
            if (y >= 200) {
                if (isAppBarTransparent) {
                    transparentStatusBar(this, true)
                    // The opaque look takes its background and text colors from theme attributes
                    // and drops the white tint on the back button.
                    appBar?.setBackgroundColor(ResKit.forAttrColor(this, R.attr.windowBg_1))
                    appBarTitle?.setTextColor(ResKit.forAttrColor(this, R.attr.text_1))
                    appBarLeftButton?.clearColorFilter()
                    isAppBarTransparent = false
                }
            } else {
                if (!isAppBarTransparent) {
                    // These calls restore exactly the same look that initialize applies for the
                    // transparent style.
                    transparentStatusBar(this, false)
                    appBar?.setBackgroundColor(forColor(R.color.transparent))
                    appBarTitle?.setTextColor(forColor(R.color.white))
                    appBarLeftButton?.setColorFilter(forColor(R.color.white))
                    isAppBarTransparent = true
                }
            }
        }
    }

}
