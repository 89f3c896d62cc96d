/*
 * Shows the sport summary screen: a health-risk warning card, a grid of sport sub-module
 * summaries, weekly sport records, recommended sports and related articles. initialize wires each
 * RecyclerView to its adapter, and bindEvent attaches click handlers that open detail, web or plan
 * screens. doExtra shows a loading placeholder, and every onResume requests all sections again
 * inside runTask, then awaits each result and fills or hides its section. The first card button
 * has no fixed action: buildWarningCard sets its text, and the click handler chooses an action by
 * reading that text back.
 */
package com.zenvolix.xintai.module.data.sport

import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.SportLibraryItem
import com.zenvolix.xintai.entity.WarningCardInfo
import com.zenvolix.xintai.loadsir.ListErrorCallback
import com.zenvolix.xintai.loadsir.ListLoadingCallback
import com.zenvolix.xintai.mmkv.DeviceConfigMMKV
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.connect.DeviceScanQRCodeActivity
import com.zenvolix.xintai.module.data.getHealthRiskCardInfo
import com.zenvolix.xintai.module.data.getModuleArticle
import com.zenvolix.xintai.module.data.getSubModule
import com.zenvolix.xintai.module.h5.ShowWebActivity
import com.zenvolix.xintai.module.home.onStartSportLogic
import com.zenvolix.xintai.module.home.health.HealthPlanActivity
import com.zenvolix.xintai.module.home.health.SportLibraryActivity
import com.zenvolix.xintai.module.home.main.ArticleAdapter
import com.zenvolix.xintai.module.home.sport.SportDetailActivity
import com.zenvolix.xintai.module.home.sport.SportHistoryActivity
import com.zenvolix.xintai.module.home.sport.SportRecordAdapter
import com.zenvolix.xintai.module.launch.SplashScreenActivity
import com.zenvolix.xintai.network.ResultBodyArrayParser
import com.zenvolix.xintai.network.getErrorMsg
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.forColor
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.tools.transparentStatusBar
import com.zenvolix.xintai.view.CenterImageSpan
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.forAttrColor
import com.jstudio.jkit.gone
import com.jstudio.jkit.setCompoundDrawable
import com.jstudio.jkit.visible
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

import kotlin.reflect.javaType
import kotlin.reflect.typeOf

import rxhttp.async
import rxhttp.tryAwait
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class SportDataSummaryXtActivity : CommonActivity() {

    /**
     * These lateinit fields are assigned in initialize and used by bindEvent and onResume, so
     * touching them before initialize throws UninitializedPropertyAccessException.
     */
    private lateinit var loadService: LoadService<Any>
    private lateinit var sportRecordAdapter: SportRecordAdapter
    private lateinit var articleAdapter: ArticleAdapter
    private lateinit var recommendAdapter: SportLibraryActivity.Companion.Adapter
    private lateinit var sportSummaryXtAdapter: SportSummaryXtAdapter

    override fun setViewLayout(): Int {
        return R.layout.activity_sport_data_summary_xt
    }

    override fun initialize() {
        // Removing the elevation and background lets the app bar sit flat over the content under
        // the transparent status bar.
        findViewById<View>(R.id.appBar).elevation = 0f
        findViewById<View>(R.id.appBar).setBackgroundColor(forColor(R.color.transparent))
        transparentStatusBar(this, true)
        setAppBarTitle(R.string.sport)
        // Registering this activity with LoadSir lets doExtra and onResume swap the content
        // between loading, error and success views.
        loadService = LoadSir.getDefault().register(this)

        sportRecordAdapter = SportRecordAdapter(this)
        findViewById<RecyclerView>(R.id.sportRecordList).adapter = sportRecordAdapter

        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article)
        findViewById<RecyclerView>(R.id.articleRecyclerView).adapter = articleAdapter

        recommendAdapter = SportLibraryActivity.Companion.Adapter(this)
        findViewById<RecyclerView>(R.id.recommendSportRecyclerView).adapter = recommendAdapter

        sportSummaryXtAdapter = SportSummaryXtAdapter(
            this,
            findViewById(R.id.sportSummaryRecyclerView),
            findViewById(R.id.nestedScrollView)
        )
        findViewById<RecyclerView>(R.id.sportSummaryRecyclerView).adapter = sportSummaryXtAdapter

        // The subtitle is the plain sub-title followed by the scheme text. start is taken before
        // the scheme is appended, so the theme-colored span covers exactly the scheme. The whole
        // view opens the health plan on click.
        findViewById<TextView>(R.id.recommendSportSubTitle).text =
            SpannedString(SpannableStringBuilder().apply {
                append(forString(R.string.recommend_sport_sub_title))
                val scheme = forString(R.string.check_more_sport_scheme)
                val start = length
                append(scheme)
                setSpan(
                    ForegroundColorSpan(forColor(R.color.theme)),
                    start, length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            })
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<TextView>(R.id.cardButton1).setOnClickListener {
            // The action is chosen by comparing the button's current text with localized strings.
            // buildWarningCard sets that text, so both places must use the same string resources.
            val buttonText = findViewById<TextView>(R.id.cardButton1).text.toString()
            if (buttonText == forString(R.string.bind_device)) {
                DeviceScanQRCodeActivity.scanAndBindDirectly(this)
            } else if (buttonText == forString(R.string.evaluate_again)) {
                ShowWebActivity.showEvaluationDetail(this, 25)
            } else if (buttonText == forString(R.string.start_sport)) {
                onStartSportLogic()
            }
        }
        findViewById<TextView>(R.id.cardButton2).setOnClickListener {
            ShowWebActivity.showEvaluationDetail(this, 24)
        }
        findViewById<TextView>(R.id.tip).setOnClickListener {
            ShowWebActivity.showEvaluationDetail(this, 25)
        }
        // recordTime falls back to 0 when itemData or its time is null, and any value of 0 or less
        // becomes the current time. For example, a duration item with no data opens with hasData
        // false and now as the time. Item types not listed here are ignored.
        sportSummaryXtAdapter.setOnItemClickBlock { _, position, _ ->
            val item = sportSummaryXtAdapter.getItem(position)
            val recordTime = item.itemData?.recordTime?: 0L
            when (item.itemDict.itemType) {
                "sport_duration" -> {
                    SportDataDetailActivity.showContent(
                        this, 3,
                        item.itemData != null, if (recordTime <= 0) System.currentTimeMillis() else recordTime
                    )
                }
                "sport_step" -> {
                    // Unlike duration and distance, steps also count as having data only when
                    // recordTime is non-zero. An item with data but a zero time therefore opens as
                    // empty.
                    SportDataDetailActivity.showContent(
                        this, 1,
                        item.itemData != null && recordTime != 0L, if (recordTime <= 0) System.currentTimeMillis() else recordTime
                    )
                }
                "sport_distance" -> {
                    SportDataDetailActivity.showContent(
                        this, 2,
                        item.itemData != null, if (recordTime <= 0) System.currentTimeMillis() else recordTime
                    )
                }
                "oxygen_uptake" -> {
                    // The oxygen page gets the raw, possibly null, time and whether orderNum
                    // equals 1.
                    MaxOxygenUptakeActivity.showContent(this, item.itemData?.recordTime, item.itemDict.orderNum == 1)
                }
            }
        }
        findViewById<TextView>(R.id.moreSportRecord).setOnClickListener {
            startActivity(Intent(this, SportHistoryActivity::class.java))
        }
        sportRecordAdapter.setOnItemClickBlock { _, position, _ ->
            val item = sportRecordAdapter.getItem(position)
            // Records without a duid cannot be opened and are ignored.
            item.duid?.let { duid ->
                SportDetailActivity.viewDetail(this, duid)
            }
        }
        findViewById<TextView>(R.id.moreArticle).setOnClickListener {
            ShowWebActivity.showDiscoverHome(this)
        }
        articleAdapter.setOnItemClickBlock { _, position, _ ->
            val item = articleAdapter.getItem(position)
            // contentType 0 opens an article by duid, and 1 opens its link. Other types, or a
            // missing id or link, do nothing. The non-null assertions rely on the isNullOrEmpty
            // checks in the same condition.
            if (item.contentType == 0 && !item.articleDuid.isNullOrEmpty()) {
                ShowWebActivity.showArticleByDuid(this, item.articleDuid!!)
            } else if (item.contentType == 1 && !item.link.isNullOrEmpty()) {
                ShowWebActivity.loadUrl(this, item.link!!, forString(R.string.article_detail))
            }
        }
        findViewById<TextView>(R.id.moreSport).setOnClickListener {
            // Nothing opens while no family member is selected.
            UserConfigMMKV.selectedFamilyId?.let { uid ->
                SportLibraryActivity.showContentByUid(this, uid)
            }
        }
        findViewById<TextView>(R.id.recommendSportSubTitle).setOnClickListener {
            UserConfigMMKV.selectedFamilyId?.let { uid ->
                HealthPlanActivity.showPlanByUid(this, uid)
            }
        }
        recommendAdapter.setOnItemClickBlock { _, position, _ ->
            val clickItem = recommendAdapter.getItem(position)
            ShowWebActivity.showSportDetail(this, clickItem.duid)
        }
    }

    override fun doExtra() {
        // The placeholder stays until onResume ends in showSuccess or the error callback.
        loadService.showCallback(ListLoadingCallback::class.java)
    }

    override fun onResume() {
        super.onResume()
        // The risk card, sub-module, weekly record and article requests are all started before any
        // of them is awaited. The recommendation section is hidden while its request runs. A
        // preview version skips that request entirely.
        runTask(this, {
            val riskCardInfo = getHealthRiskCardInfo("SportRecord", this)
            val sportSubModule = getSubModule("SportRecord", this)
            val weeklySportRecord = getWeeklySportRecord(this)
            val moduleArticle = getModuleArticle("Exercise", this)
            setRecommendSportVisible(false)
            val recommendSportRecord = if (SplashScreenActivity.isPreviewingVersion()) null else getRecommendSport(UserConfigMMKV.selectedFamilyId, this)?.tryAwait()
            // The section becomes visible only for a non-empty list. An empty list still replaces
            // the adapter data, while null leaves the previous data in place.
            setRecommendSportVisible(recommendSportRecord != null && recommendSportRecord.isNotEmpty())
            if (recommendSportRecord != null) {
                recommendAdapter.setData(recommendSportRecord)
            }
            if (riskCardInfo != null) {
                buildWarningCard(riskCardInfo)
            }
            // tryAwait yields null when the awaited request fails, so a failed section does not
            // reach the error block. The adapter simply receives null.
            sportSummaryXtAdapter.setData(sportSubModule?.tryAwait())
            val sportRecord = weeklySportRecord?.tryAwait()
            // A null or empty record list hides both the title row and the list.
            if (sportRecord.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.recordTitleLayout).gone()
                findViewById<RecyclerView>(R.id.sportRecordList).gone()
            } else {
                findViewById<LinearLayout>(R.id.recordTitleLayout).visible()
                findViewById<RecyclerView>(R.id.sportRecordList).visible()
                sportRecordAdapter.setData(sportRecord)
            }
            val header = findViewById<FrameLayout>(R.id.articleTitleLayout)
            val recyclerView = findViewById<RecyclerView>(R.id.articleRecyclerView)
            val articleList = moduleArticle?.tryAwait()
            if (articleList.isNullOrEmpty()) {
                header?.gone()
                recyclerView?.gone()
            } else {
                header?.visible()
                recyclerView?.visible()
                articleAdapter.setData(articleList)
            }
            // Success is shown only after every section has been processed. An exception thrown
            // before this point goes to the second block instead, which shows a toast and the
            // error view.
            loadService.showSuccess()
        }, {
            ToastKit.show(it.getErrorMsg())
            loadService.showCallback(ListErrorCallback::class.java)
        })
    }
    /**
     * OptIn is required because typeOf(...).javaType is experimental. It supplies the list element
     * type to ResultBodyArrayParser.
     */
    @OptIn(ExperimentalStdlibApi::class)
    private suspend fun getRecommendSport(uid: String?, scope: CoroutineScope): Deferred<List<SportLibraryItem>>? {
        // The method returns null without sending a request when no family id, stored user or user
        // uid exists, and the caller then treats recommendations as absent.
        if (uid == null) return null
        val user = UserConfigMMKV.user ?: return null
        val mainUserId = user.uid ?: return null
        // With REQUEST_NETWORK_FAILED_READ_CACHE, the cached response is used only when the
        // network request fails.
        return getRequest(
            "/health/sports/recommend",
            hashMapOf<String, Any>("familyUserId" to uid, "mainUserId" to mainUserId),
            true,
            true,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(ResultBodyArrayParser<SportLibraryItem>(typeOf<SportLibraryItem>().javaType)).async(scope)
    }
    /**
     * A null card result hides the whole risk layout through the elvis branch at the end.
     * Otherwise the layout is shown and filled in.
     */
    private suspend fun buildWarningCard(deferred: Deferred<WarningCardInfo>) {
        deferred.tryAwait()?.let { warningCardInfo ->
            findViewById<ConstraintLayout>(R.id.sportSummaryRiskLayout).visibility = View.VISIBLE
            // Only the first risk entry counts, and it defaults to "0". Because every value other
            // than "2" and "3" falls to the else branch, "0" and "1" both show the undone title.
            val riskType = warningCardInfo.riskList?.firstOrNull() ?: "0"
            val headTitleView = findViewById<TextView>(R.id.headTitle)
            val subTitleView = findViewById<TextView>(R.id.subTitle)
            val stringId = when (riskType) {
                "2" -> R.string.exercise_is_not_recommended
                "3" -> R.string.finish
                else -> R.string.undone    // "1"
            }
            headTitleView.text = forString(stringId)
            // Type "3" gets one title color, and all other types share the second.
            headTitleView.setTextColor(Color.parseColor(if (riskType == "3") "#FF206F00" else "#FFCC410E"))
            subTitleView.text = warningCardInfo.riskInterpret
            // The "--" placeholder is covered by a centered info icon span. Tip text, a
            // theme-colored phrase and closing text follow it.
            findViewById<TextView>(R.id.tip).text = SpannedString(SpannableStringBuilder().apply {
                val iconStart = length
                append("--")
                setSpan(
                    CenterImageSpan(this@SportDataSummaryXtActivity, R.drawable.ic_info_small),
                    iconStart, length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                append(forString(R.string.sport_risk_card_tip))
                val feel = forString(R.string.evaluate_feel_after_sport)
                val feelStart = length
                append(feel)
                setSpan(
                    ForegroundColorSpan(forAttrColor(R.attr.theme_color)),
                    feelStart, length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                append(forString(R.string.to_adjust_sport_plan))
            })
            // Device readiness is checked first, so with no ready device the button always offers
            // binding. With a ready device, types "1" and "3" offer starting a sport, and any
            // other type offers re-evaluation. For example, a ready device with type "0" gives
            // evaluate_again.
            val cardButtonString = if (!DeviceConfigMMKV.isConnectedDeviceReady()) {
                R.string.bind_device
            } else if (riskType == "1" || riskType == "3") {
                R.string.start_sport
            } else {
                R.string.evaluate_again
            }
            // The button is shown either when the user is viewing their own info or when it offers
            // re-evaluation. Its text must match the strings compared in the cardButton1 click
            // handler.
            if (UserConfigMMKV.isShowingMyInfo() || cardButtonString == R.string.evaluate_again) {
                // Shown again here, since an earlier resume may have hidden it.
                findViewById<TextView>(R.id.cardButton1).visible()
                findViewById<TextView>(R.id.cardButton1).setText(cardButtonString)
                // Only start_sport gets the arrow icon, and null clears any icon left by an
                // earlier resume.
                findViewById<TextView>(R.id.cardButton1).setCompoundDrawable(
                    if (cardButtonString == R.string.start_sport) R.drawable.ic_arrow_right_solid else null
                )
                // The second button is hidden only when the user is viewing their own info and a
                // device is ready.
                findViewById<TextView>(R.id.cardButton2).visibility = if (UserConfigMMKV.isShowingMyInfo() && DeviceConfigMMKV.isConnectedDeviceReady()) View.GONE else View.VISIBLE
                // Returning here skips the hide call below.
                return@let
            }
            findViewById<TextView>(R.id.cardButton1).gone()
        } ?: {
            findViewById<ConstraintLayout>(R.id.sportSummaryRiskLayout).visibility = View.GONE
        }()
    }

    /**
     * The title, subtitle and list are always switched together, so the section is never partly
     * shown.
     */
    private fun setRecommendSportVisible(visible: Boolean) {
        findViewById<TextView>(R.id.recommendSportSubTitle).visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.recommendSportTitleLayout).visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.recommendSportRecyclerView).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
