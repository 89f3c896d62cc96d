/*
 * Builds a medical home screen with an alarm summary row and three RecyclerViews: two fixed
 * image-card rows and an endless carousel of knowledge categories fetched from the server.
 * initialize creates the three adapters and attaches them to their lists. bindEvent then wires
 * clicks to activities, to tab switches in the host HomeXtActivity, to a web page or to the WeChat
 * helper. Each time the fragment becomes visible, onSupportVisible fetches the latest alarm to
 * update the badge, then fetches categories and hands them to the carousel. The lateinit adapters
 * are the shared state, so initialize has to run before the other two.
 */
package com.zenvolix.xintai.module.home.med

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.MedAlarm
import com.zenvolix.xintai.entity.MedKnowType
import com.zenvolix.xintai.entity.MedKnowTypeSum
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.alarm.AlarmSummaryActivity
import com.zenvolix.xintai.module.h5.ShowWebActivity
import com.zenvolix.xintai.module.home.HomeXtActivity
import com.zenvolix.xintai.module.knowledge.MedKnowledgeActivity
import com.zenvolix.xintai.module.medHealthDoc.MedHealthDocActivity
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.ServiceFloatBtn
import com.zenvolix.xintai.tools.showErrorToast
import com.google.android.material.imageview.ShapeableImageView
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.adapter.ListAdapter
import com.ys.health.wxapi.WeChatHelper
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class MedHomeFragment : CommonFragment() {

    companion object {

        /**
         * Shows each drawable resource id from the list as a single image; the click handler in
         * bindEvent picks its action by position, so list order and click mapping must change
         * together.
         */
        class MedHeadCardAdapter(context: Context) : ListAdapter<Int>(context, null) {
            override fun setViewLayout(type: Int) = R.layout.item_rv_med_head

            override fun fillContent(holder: Holder, position: Int, entity: Int) {
                holder.containerView.findViewById<ImageView>(R.id.medHeadImg)
                    .setImageResource(entity)
            }
        }

        class MedCenCardAdapter(context: Context) : ListAdapter<Int>(context, null) {
            override fun setViewLayout(type: Int) = R.layout.item_rv_med_home_sub

            override fun fillContent(holder: Holder, position: Int, entity: Int) {
                holder.containerView.findViewById<ImageView>(R.id.medSubHeadImg)
                    .setImageResource(entity)
            }
        }

        /**
         * Carousel adapter whose item count is huge, so positions past the loaded list are folded
         * back onto it by getItem.
         */
        class MedCoverAdapter(context: Context) : ListAdapter<MedKnowType>(context, null) {

            /**
             * Placeholder with id 0 returned whenever no real item matches, so callers never get
             * null.
             */
            private val emptyEntity = MedKnowType(0, null, null, null)

            override fun setViewLayout(type: Int) = R.layout.item_rv_med_know_cover2

            override fun fillContent(holder: Holder, position: Int, entity: MedKnowType) {
                ImageKit.with(context).load(entity.bgImgUrl)
                    .into(holder.containerView.findViewById<ShapeableImageView>(R.id.cover))

                holder.containerView.findViewById<TextView>(R.id.tv_1).text = entity.categoryName
                holder.containerView.findViewById<TextView>(R.id.tv_2).text = entity.description
            }

            // Endless carousel: positions wrap around the loaded collection
            override fun getItemCount(): Int {
                return Int.MAX_VALUE
            }

            /**
             * Maps a raw carousel position onto the loaded list, e.g. size 3 and position 7 give
             * (7 - 3) % 3 = 1. A null or empty collection yields the placeholder.
             */
            override fun getItem(position: Int): MedKnowType {
                return collection?.let {
                    // Returning early here keeps the modulo below from dividing by zero.
                    if (it.isEmpty()) return emptyEntity
                    val index = if (position < it.size) {
                        position
                    } else {
                        (position - it.size) % it.size
                    }
                    it.getOrNull(index) ?: emptyEntity
                } ?: emptyEntity
            }
        }

    }

    /**
     * The adapters are assigned in initialize; reading any of them earlier throws because they are
     * lateinit.
     */
    private lateinit var medHeadCardAdapter: MedHeadCardAdapter
    private lateinit var medCenCardAdapter: MedCenCardAdapter
    private lateinit var medCoverAdapter: MedCoverAdapter

    /**
     * Order matters: index 0 opens the health document screen, 1 switches to tab 3, 2 opens a web
     * page.
     */
    private val medHeadList = mutableListOf(
        R.mipmap.img_med_health_doc,
        R.mipmap.img_med_health_consult,
        R.mipmap.img_med_diagnose,
    )

    /**
     * Indexes 0 to 3 map to the four branches of the click handler in bindEvent.
     */
    private val medCenList = mutableListOf(
        R.mipmap.img_med_home_health,
        R.mipmap.img_med_sport,
        R.mipmap.img_med_offical_health,
        R.mipmap.img_med_eras
    )

    /**
     * Animated icon and background, loaded only while there are unread alarms.
     */
    private val alarmIconGif =
        "https://static.example/08miniApp/images/alarm.gif"

    private val alarmBgGif =
        "https://static.example/08miniApp/images/alarmbg.gif"

    override fun setViewLayout(): Int {
        return R.layout.fragment_med_home
    }

    override fun initialize() {

        medHeadCardAdapter = MedHeadCardAdapter(getSupportActivity())
        requireView().findViewById<RecyclerView>(R.id.medHomeHeadRecyclerView)
            .adapter = medHeadCardAdapter
        medHeadCardAdapter.setData(medHeadList)

        medCenCardAdapter = MedCenCardAdapter(getSupportActivity())
        requireView().findViewById<RecyclerView>(R.id.medCenRecyclerView)
            .adapter = medCenCardAdapter
        medCenCardAdapter.setData(medCenList)

        // The carousel gets no data here; it stays on placeholders until onSupportVisible loads
        // categories.
        medCoverAdapter = MedCoverAdapter(getSupportActivity())
        requireView().findViewById<RecyclerView>(R.id.rvMedKnowledge)
            .adapter = medCoverAdapter
    }

    override fun bindEvent() {

        medHeadCardAdapter.setOnItemClickBlock { _, position, _ ->
            when (position) {
                0 -> {
                    startActivity(Intent(getSupportActivity(), MedHealthDocActivity::class.java))
                }
                1 -> {
                    (getSupportActivity() as HomeXtActivity).toTabFragment(3)
                }
                2 -> {
                    ShowWebActivity.loadUrl(
                        getSupportActivity(),
                        "https://m.example/#/pages/companion/index"
                    )
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.medHomeHeadPic).setOnClickListener {
            (getSupportActivity() as HomeXtActivity).toTabFragment(3)
        }

        requireView().findViewById<ImageView>(R.id.aiFaceScan).setOnClickListener {
            // Only shows a toast; no screen opens for this entry.
            showErrorToast("敬请期待")
        }

        requireView().findViewById<LinearLayout>(R.id.alarmLayout).setOnClickListener {
            startActivity(Intent(getSupportActivity(), AlarmSummaryActivity::class.java))
        }

        medCenCardAdapter.setOnItemClickBlock { _, position, _ ->
            when (position) {
                0 -> {
                    (getSupportActivity() as HomeXtActivity).toTabFragment(1)
                }

                1 -> {
                    (getSupportActivity() as HomeXtActivity).toTabFragment(3)
                }

                2 -> {
                    WeChatHelper.toMedHandShopMallByHome()
                }

                3 -> {
                    (getSupportActivity() as HomeXtActivity).toTabFragment(3)
                }
            }
        }

        medCoverAdapter.setOnItemClickBlock { _, clickedPosition, _ ->

            var position = clickedPosition
            if (position >= medCoverAdapter.itemCount) {
                position = (position - medCoverAdapter.itemCount) % medCoverAdapter.itemCount
            }
            // getItem folds the raw carousel position back into the loaded list. Before categories
            // load, it gives the placeholder with id 0, which is still sent as the extra.
            val entity = medCoverAdapter.getItem(position)

            Intent(getSupportActivity(), MedKnowledgeActivity::class.java).let {
                it.putExtra("arg1", entity.id)
                startActivity(it)
            }
        }
    }

    /**
     * Needed because typeOf(...).javaType is marked experimental in the standard library.
     */
    @OptIn(ExperimentalStdlibApi::class)
    override fun onSupportVisible() {
        // Runs on every visit, so the alarm badge and categories are refreshed each time the tab
        // is shown.
        super.onSupportVisible()

        runTask {

            val userId = UserConfigMMKV.user?.uid
            val params = hashMapOf<String, Any?>("familyUserId" to userId)

            // With REQUEST_NETWORK_FAILED_READ_CACHE, the network is tried first and the cached
            // response is used if it fails. tryAwait turns a remaining failure into null.
            val alarm = getRequest(
                "/alarm/selectLastAlarm",
                params,
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            )
                .toParser(ResultBodyDataParser<MedAlarm>(typeOf<MedAlarm>().javaType))
                .async(this)
                .tryAwait()

            // A null alarm leaves the date empty and a zero unread count, so the code takes the
            // no-alarm branch below.
            requireView().findViewById<TextView>(R.id.alarmDate).text =
                alarm?.alarmDateTime.orEmpty()

            // Both branches set the icon, background and count views, so state from an earlier
            // visit is always overwritten. For example, noReadCount 3 shows the animated icon and
            // background and the badge text "3".
            if ((alarm?.noReadCount ?: 0) > 0) {

                ImageKit.with(this@MedHomeFragment).asGif().load(alarmIconGif)
                    .into(requireView().findViewById<ImageView>(R.id.alarmImg))

                UIKit.visible(requireView().findViewById<ImageView>(R.id.alarmLayoutBgImg))
                ImageKit.with(this@MedHomeFragment).asGif().load(alarmBgGif)
                    .into(requireView().findViewById<ImageView>(R.id.alarmLayoutBgImg))

                UIKit.visible(requireView().findViewById<TextView>(R.id.alarmCount))
                requireView().findViewById<TextView>(R.id.alarmCount).text =
                    alarm?.noReadCount.toString()
            } else {

                ImageKit.with(this@MedHomeFragment).load(R.mipmap.ic_alert_notification)
                    .into(requireView().findViewById<ImageView>(R.id.alarmImg))

                UIKit.gone(requireView().findViewById<ImageView>(R.id.alarmLayoutBgImg))
                UIKit.gone(requireView().findViewById<TextView>(R.id.alarmCount))
            }

            // Requests the first page of up to 50 categories with parentId 0.
            val categoryParams =
                hashMapOf<String, Any?>("pageNum" to 1, "pageSize" to 50, "parentId" to 0)
            // Unlike the alarm request, await is used here, so a failure is not turned into null
            // and the carousel update below is skipped.
            val categories = getRequest(
                "/video-category/selectPage",
                categoryParams,
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            )
                .toParser(ResultBodyDataParser<MedKnowTypeSum>(typeOf<MedKnowTypeSum>().javaType))
                .await()

            // toMutableList hands the adapter its own list rather than the response's records.
            medCoverAdapter.setData(categories.records.toMutableList())
        }

        // Called right after runTask is started, so this does not depend on the requests above
        // finishing.
        ServiceFloatBtn.show(getSupportActivity())
    }
}
