/*
 * Hosts a bottom-tab home screen: tabList builds the TabLayout tabs, and each tab position maps to
 * the fragment in the same slot of fragments. checkPosition records which page is shown and is
 * kept across recreation through the saved-state bundle. The tab callbacks swap icons, show or
 * hide fragments and recolour the status bar, except for the third tab, which opens the shop and
 * moves the selection back. On each resume a coroutine fetches membership info, waits, syncs data
 * and requests a CVD result and a questionnaire result, publishing them through LiveData fields. A
 * RefreshMembershipStatus event repeats only the membership fetch.
 */
package com.zenvolix.xintai.module.home

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.bozlun.yak.sdk.BzlManager
import com.zenvolix.xintai.App
import com.zenvolix.xintai.R
import com.zenvolix.xintai.bus.LifecycleBus
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.common.CommonApp
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.database.Repository
import com.zenvolix.xintai.entity.CVDResult
import com.zenvolix.xintai.entity.QuestionnaireResult
import com.zenvolix.xintai.entity.VipInfoEntity
import com.zenvolix.xintai.event.RefreshHomeModule
import com.zenvolix.xintai.event.RefreshMembershipStatus
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.home.health.HealthXtFragment
import com.zenvolix.xintai.module.home.main.HomeXtFragment
import com.zenvolix.xintai.module.home.med.MedHomeFragment
import com.zenvolix.xintai.module.home.personal.PersonalXtFragment
import com.zenvolix.xintai.module.launch.SplashScreenActivity
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.push.PushManager
import com.zenvolix.xintai.tools.ServiceFloatBtn
import com.zenvolix.xintai.tools.forColor
import com.zenvolix.xintai.view.CustomTab
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.TimeKit
import com.ys.health.wxapi.WeChatHelper
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.coroutines.delay
import me.yokeyword.fragmentation.ISupportFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.toParser
import rxhttp.tryAwait

/**
 * 主界面
 */
class HomeXtActivity : CommonActivity(), TabLayout.OnTabSelectedListener {

    /**
     * One slot per tab position, in tabList order; initialize fills it with new fragments or with
     * the ones the fragment manager already holds.
     */
    private val fragments = arrayOfNulls<CommonFragment>(5)

    /**
     * Set from checkPredict with whatever tryAwait returns, so observers may receive null.
     */
    val liveCvdResult = MutableLiveData<CVDResult?>()
    /**
     * Holds the newest questionnaire result from checkPredict, which may also be null.
     */
    private val liveC2HESTResult = MutableLiveData<QuestionnaireResult?>()
    /**
     * Updated only with non-null results, so a failed fetch leaves the last value in place.
     */
    val liveMyVipInfo = MutableLiveData<VipInfoEntity?>()
    /**
     * Index of the page currently shown; tab selection can change it to 0, 1, 3 or 4, but never to
     * 2.
     */
    private var checkPosition = 0
    /**
     * Each Triple holds the label, the selected icon and the unselected icon, and its index is the
     * tab position used with fragments.
     */
    private val tabList = listOf(
        Triple(R.string.home_tab, R.mipmap.ic_tab_home_select, R.mipmap.ic_tab_home_unselect),
        Triple(R.string.data, R.mipmap.ic_tab_data_select, R.mipmap.ic_tab_data_unselect),
        Triple(
            R.string.shopping_mall,
            R.mipmap.ic_tab_shop_select,
            R.mipmap.ic_tab_shop_unselect
        ),
        Triple(
            R.string.health_tab,
            R.mipmap.ic_tab_health_select,
            R.mipmap.ic_tab_health_unselect
        ),
        Triple(
            R.string.personal_tab,
            R.mipmap.ic_tab_mine_select,
            R.mipmap.ic_tab_mine_unselect
        ),
    )
    /**
     * Read lazily from the launching intent; false when the extra is absent.
     */
    val isFromGuidance: Boolean by lazy {
        intent.getBooleanExtra("arg1", false)
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_home
    }

    override fun handleSavedInstanceState(savedInstanceState: Bundle?) {
        // On a fresh start the bundle is null and checkPosition stays 0.
        savedInstanceState?.let { checkPosition = it.getInt("arg6") }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so that a recreated activity reopens on the same page.
        outState.putInt("arg6", checkPosition)
        super.onSaveInstanceState(outState)
    }

    override fun initialize() {
        // The !! throws if no user is stored; the user's own uid becomes the starting family id.
        UserConfigMMKV.currentFamilyId = UserConfigMMKV.user?.uid!!
        LifecycleBus(this)
        // Clears existing tabs so that the rebuild below does not add the five tabs twice.
        tabLayout.removeAllTabs()
        // The listener is attached before the tabs are added. The tab of the page to show (0, or the
        // one restored in handleSavedInstanceState) is added selected, so the bar matches that page
        // and onTabSelected, finding it already shown, leaves checkPosition as it is.
        tabLayout.addOnTabSelectedListener(this)
        tabList.forEachIndexed { index, triple ->
            val tab = tabLayout.newTab()
            tab.setCustomView(R.layout.view_med_bottom_tab)
            tab.customView?.apply {
                // Only the shown page's tab starts with the selected icon; the others start unselected.
                findViewById<ImageView>(R.id.imgBottomTab)?.setImageResource(if (index == checkPosition) triple.second else triple.third)
                findViewById<TextView>(R.id.tvBottomTab)?.setText(triple.first)
            }
            // The second argument selects only the tab of the page that is already shown.
            tabLayout.addTab(tab, index == checkPosition)
        }
        // A non-null result means the fragment manager has restored the fragments, so they are
        // reused rather than created a second time.
        val homeMedFragment = findFragment(MedHomeFragment::class.java)
        if (homeMedFragment == null) {
            fragments[0] = MedHomeFragment()
            fragments[1] = HomeXtFragment()
            fragments[2] = MedHomeFragment()
            fragments[3] = HealthXtFragment()
            fragments[4] = PersonalXtFragment()

            // Loads all five fragments into the container and shows only the one at checkPosition.
            loadMultipleRootFragment(
                R.id.fragmentContainer,
                checkPosition,
                *fragments.map { it as ISupportFragment }.toTypedArray()
            )
            // This is the same colour that onTabSelected applies to page 0.
            window.statusBarColor = forColor(R.color.theme_light)
        } else {
            fragments[0] = homeMedFragment
            fragments[1] = findFragment(HomeXtFragment::class.java)
            fragments[2] = findFragment(MedHomeFragment::class.java)
            fragments[3] = findFragment(HealthXtFragment::class.java)
            fragments[4] = findFragment(PersonalXtFragment::class.java)
        }
    }

    override fun doExtra() {
        // Push setup is skipped while a preview version is running.
        if (!SplashScreenActivity.isPreviewingVersion()) {
            PushManager.initializePush()
        }
        (CommonApp.obtain() as App).configCrashAndUpgrade()
        BzlManager.getInstance().init(CommonApp.obtain())
        ServiceFloatBtn.show(this)
    }

    override fun onResume() {
        super.onResume()
        // The steps run one after another in a single coroutine, so syncing starts only after the
        // membership fetch and the 500 ms delay, and checkPredict runs last.
        runTask(lifecycleScope) {
            fetchVipStatus()?.let {
                liveMyVipInfo.postValue(it)
            }
            delay(500)
            syncData(true)
            Repository.updateRelative()
            checkPredict()
        }
        doReconnectLogic()
        // Shown on every resume and hidden in onPause, so the button only appears while this
        // screen is in the foreground.
        ServiceFloatBtn.show(this)
    }

    override fun onPause() {
        super.onPause()
        ServiceFloatBtn.hide()
    }

    /**
     * Delivered on the main thread; postValue would also accept a value from any other thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMembershipStatusChanged(event: RefreshMembershipStatus) {
        runTask(lifecycleScope) {
            fetchVipStatus()?.let {
                liveMyVipInfo.postValue(it)
            }
        }
    }

    override fun onBackPressedSupport() {
        // The task goes to the background instead of finishing, so this activity and its pages
        // survive a back press.
        moveTaskToBack(true)
    }

    fun toTabFragment(position: Int) {
        // Selection goes through onTabSelected, so position 2 opens the shop instead of showing a
        // page.
        tabLayout.selectTab(tabLayout.getTabAt(position))
    }

    /**
     * Ignores the index of the page already shown and any index outside fragments; otherwise it
     * shows that fragment, hides the others and records the index.
     */
    private fun setCurrentPage(activity: HomeXtActivity, index: Int) {
        if (activity.checkPosition != index) {
            if (index >= 0 && index < activity.fragments.size) {
                //show隐藏调用
                activity.showHideFragment(activity.fragments[index])
                activity.checkPosition = index
            }
        }
    }

    /**
     * 底部标签点击以及选择状态
     */
    private fun configTab() {
        // Builds a three-tab variant using CustomTab views; any checkPosition other than 0 or 1
        // selects the third tab.
        val tab1 = tabLayout.newTab()
        val tab2 = tabLayout.newTab()
        val tab3 = tabLayout.newTab()
        tab1.customView =
            CustomTab(
                this@HomeXtActivity,
                R.drawable.ic_tab_home,
                R.string.home_tab,
                checkPosition == 0
            ).view
        tab2.customView =
            CustomTab(
                this@HomeXtActivity,
                R.drawable.ic_tab_health,
                R.string.health_tab,
                checkPosition == 1
            ).view
        tab3.customView =
            CustomTab(
                this@HomeXtActivity,
                R.drawable.ic_tab_personal,
                R.string.personal_tab,
                checkPosition == 2
            ).view
        tabLayout.addTab(tab1)
        tabLayout.addTab(tab2)
        tabLayout.addTab(tab3)
        tabLayout.selectTab(
            when (checkPosition) {
                0 -> tab1
                1 -> tab2
                else -> tab3
            }
        )
        // The listener is added after selectTab, so the initial selection fires no callback.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab == null) return
                val customTab = tab.customView
                if (customTab != null) {
                    CustomTab.setSelected(customTab, false)
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) return
                // The shop tab returns before its view is marked selected and before the page
                // changes.
                if (tab.position == 2) {
                    WeChatHelper.toMedHandShopMallByTabLayout()
                    return
                }
                val customTab = tab.customView
                if (customTab != null) {
                    CustomTab.setSelected(customTab, true)
                }
                // Uses the TabLayout's current position rather than the tab argument to pick the
                // page.
                setCurrentPage(this@HomeXtActivity, tabLayout.selectedTabPosition)
                when (tabLayout.selectedTabPosition) {
                    0 -> {
                        setStatusBarColor(R.attr.windowBg_1)
                        // Only the first tab posts RefreshHomeModule on each selection.
                        EventBus.getDefault().post(RefreshHomeModule())
                    }

                    1 -> {
                        setStatusBarColor(R.attr.windowBg_1)
                    }

                    else -> {
                        setStatusBarColor(R.attr.windowBg_2)
                    }
                }
            }
        })
    }

    @OptIn(ExperimentalStdlibApi::class)
    private suspend fun checkPredict() {

        // Returns without any request when no user or no selected family is stored.
        val me = UserConfigMMKV.user ?: return
        val familyId = UserConfigMMKV.selectedFamilyId ?: return

        // The date is the current time formatted as yyyy-MM-dd HH:mm:ss, sent together with the
        // user and family ids.
        val result =
            getRequest(
                "/user/cvd/cvdCalculate",
                hashMapOf(
                    "date" to TimeKit.toPatternString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"),
                    "mainUserId" to me.uid,
                    "familyUserId" to familyId
                )
            )
                .toParser(ResultBodyDataParser<CVDResult>(typeOf<CVDResult>().javaType)).tryAwait()
        // Posted even when the request fails, which clears any earlier result.
        liveCvdResult.postValue(result)

        // The questionnaire id is sent as a Long, with the same user and family ids as the CVD
        // request.
        val c2hestParams = hashMapOf(
            "questionnairePid" to 18L,
            "mainUserId" to me.uid,
            "familyUserId" to familyId,
        )
        val questionnaireResult = postRequest("/questionnaire/newest/result", c2hestParams)
            .toParser(ResultBodyDataParser<QuestionnaireResult>(typeOf<QuestionnaireResult>().javaType)).tryAwait()
        liveC2HESTResult.postValue(questionnaireResult)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            // Tab 2 never shows fragments[2]; it hands off to the shop and leaves checkPosition
            // unchanged, and the shown page's tab is selected again.
            if (it.position == 2) {
                WeChatHelper.toMedHandShopMallByTabLayout()
                // Posting defers the reselection until the current selection has finished
                // dispatching, instead of selecting again from inside this callback.
                tabLayout.post { tabLayout.getTabAt(checkPosition)?.select() }
                return
            }
            // The icon is set even when the page is already shown, as after the shop tab.
            tab.customView?.apply {
                findViewById<ImageView>(R.id.imgBottomTab)?.setImageResource(tabList[it.position].second)
            }
            // Selecting the page that is already shown changes nothing except the icon.
            if (checkPosition != it.position) {
                if (it.position >= 0 && it.position < fragments.size) {
                    //show隐藏调用
                    showHideFragment(fragments[it.position])
                    checkPosition = it.position
                    // For example, a tap on the last tab from Home shows fragments[4], sets
                    // checkPosition to 4 and applies windowBg_2.
                    window.statusBarColor = when (it.position) {
                        0 -> {
                            forColor(R.color.theme_light)
                        }

                        1, 2, 3 -> {
                            ResKit.forAttrColor(this, R.attr.windowBg_1)
                        }

                        else -> {
                            ResKit.forAttrColor(this, R.attr.windowBg_2)
                        }
                    }
                }
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.let {
            val position = it.position
            tab.customView?.apply {
                // Swaps the tab back to its unselected icon; this also runs for tab 2, whose icon
                // was never changed to selected.
                findViewById<ImageView>(R.id.imgBottomTab)?.setImageResource(tabList[position].third)
            }
        }
    }

    /**
     * A tap on the tab of the page already shown does nothing.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
