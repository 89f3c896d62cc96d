/*
 * Shows a three-level browser of medical knowledge videos: top categories, their subcategories,
 * and the videos of the chosen subcategory. doExtra fetches the top categories and highlights the
 * host activity's preset typeId, or else the first one. It then loads that category's
 * subcategories, and loadSubTypeList in turn loads the videos of the first subcategory. Clicking a
 * category or subcategory moves its highlight and reruns this chain from that level. Clicking a
 * video opens MedKnowVideoFragment. The lateinit adapters are assigned in initialize, so that
 * method has to run before bindEvent or doExtra touches them.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package com.zenvolix.xintai.module.knowledge

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.MedKnowType
import com.zenvolix.xintai.entity.MedKnowTypeSum
import com.zenvolix.xintai.entity.MedKnowVideo
import com.zenvolix.xintai.entity.MedKnowVideoSum
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.addItemDecoration
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.adapter.ListAdapter
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.typeOf
import kotlin.reflect.javaType

class MedKnowledgeFragment : CommonFragment() {

    private lateinit var knowVideoAdapter: KnowVideoAdapter
    lateinit var knowTypeAdapter: KnowTypeAdapter
    lateinit var knowSubTypeAdapter: KnowSubTypeAdapter
    /**
     * Holds the top categories from the latest doExtra response and is used to find the index of
     * the preset category.
     */
    private var knowTypeList: MutableList<MedKnowType> = ArrayList()

    companion object {
        // Lists top categories. The row at selectIndex gets the stroked background and every other
        // row the white one, so a change to selectIndex shows only after the affected rows are
        // rebound.
        class KnowTypeAdapter(context: Context) : ListAdapter<MedKnowType>(context, null) {
            var selectIndex = 0
            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_med_know_type_block
            }

            override fun fillContent(
                holder: Holder,
                position: Int,
                entity: MedKnowType
            ) {
                if (selectIndex != position) {
                    holder.containerView.findViewById<LinearLayout>(R.id.knowTypeLayout).setBackgroundResource(R.drawable.ripple_round_rect_white_focus_button)
                } else {
                    holder.containerView.findViewById<LinearLayout>(R.id.knowTypeLayout).setBackgroundResource(R.drawable.ripple_round_rect_focus_stroke_button)
                }
                holder.containerView.findViewById<TextView>(R.id.knowTypeTitle).text = entity.categoryName
                ImageKit.with(context).load(entity.icon).into(holder.containerView.findViewById<ImageView>(R.id.imgKnowType))
            }
        }

        // Lists the subcategories of the highlighted category. The row at selectIndex is tinted
        // with the theme color windowBg_1 and every other row with windowBg_2.
        class KnowSubTypeAdapter(context: Context) : ListAdapter<MedKnowType>(context, null) {
            var selectIndex = 0
            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_med_know_sub_type
            }

            override fun fillContent(
                holder: Holder,
                position: Int,
                entity: MedKnowType
            ) {
                if (selectIndex == position) {
                    holder.containerView.findViewById<TextView>(R.id.knowSubTypeName).setBackgroundColor(
                        ResKit.forAttrColor(
                            context,
                            R.attr.windowBg_1
                        )
                    )
                } else {
                    holder.containerView.findViewById<TextView>(R.id.knowSubTypeName).setBackgroundColor(
                        ResKit.forAttrColor(
                            context,
                            R.attr.windowBg_2
                        )
                    )
                }
                holder.containerView.findViewById<TextView>(R.id.knowSubTypeName).text = entity.categoryName
            }
        }

        class KnowVideoAdapter(context: Context) : ListAdapter<MedKnowVideo>(context, null) {
            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_know_video_cover
            }

            /**
             * The cover is scaled with centerInside, so the whole image fits inside the view
             * without cropping.
             */
            override fun fillContent(holder: Holder, position: Int, entity: MedKnowVideo) {
                ImageKit.with(context)
                    .load(entity.mainImg)
                    .centerInside()
                    .into(holder.containerView.findViewById<ImageView>(R.id.knowVideoCover))
                holder.containerView.findViewById<TextView>(R.id.knowVideoTitle).text = entity.title
            }
        }
    }

    override fun initialize() {
        setAppBarTitle(R.string.popular_knowledge)
        knowTypeAdapter = KnowTypeAdapter(getSupportActivity())
        requireView().findViewById<RecyclerView>(R.id.knowTypeRecyclerView).adapter = knowTypeAdapter

        knowSubTypeAdapter = KnowSubTypeAdapter(getSupportActivity())
        requireView().findViewById<RecyclerView>(R.id.knowSubTypeRecyclerView).adapter =
            knowSubTypeAdapter

        knowVideoAdapter = KnowVideoAdapter(getSupportActivity())
        requireView().findViewById<RecyclerView>(R.id.knowVideoRecyclerView).adapter =
            knowVideoAdapter

        requireView().findViewById<RecyclerView>(R.id.knowVideoRecyclerView)
            .addItemDecoration()
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_med_knowledge
    }


    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            getSupportActivity().onBackPressedSupport()
        }
        // Only the old and new rows are rebound; moving from row 0 to row 2 repaints rows 0 and 2.
        // The subcategory highlight is reset to 0 because loadSubTypeList always loads the videos
        // of the first subcategory.
        knowTypeAdapter.setOnItemClickBlock { _, position, _ ->
            val oldPosition = knowTypeAdapter.selectIndex
            knowTypeAdapter.selectIndex = position
            knowTypeAdapter.notifyItemChanged(oldPosition)
            knowTypeAdapter.notifyItemChanged(position)
            knowSubTypeAdapter.selectIndex = 0
            runTask(this) {
                loadSubTypeList(knowTypeAdapter.getItem(position).id)
            }
        }
        knowSubTypeAdapter.setOnItemClickBlock { _, position, _ ->
            val oldPosition = knowSubTypeAdapter.selectIndex
            knowSubTypeAdapter.selectIndex = position
            knowSubTypeAdapter.notifyItemChanged(oldPosition)
            knowSubTypeAdapter.notifyItemChanged(position)
            // The subcategory's id is read when the task runs, and only the video list is
            // refreshed.
            runTask(this) {
                loadVideoList(knowSubTypeAdapter.getItem(position).id)
            }
        }
        knowVideoAdapter.setOnItemClickBlock { _, position, _ ->
            val entity = knowVideoAdapter.getItem(position)
            // Passes the title, creation time, video URL and cover image under keys arg1 to arg4,
            // in that order.
            val videoFragment = MedKnowVideoFragment::class.java.newInstance()
            videoFragment.arguments = bundleOf(
                "arg1" to entity.title,
                "arg2" to entity.createTime,
                "arg3" to entity.videoUrl,
                "arg4" to entity.mainImg,
            )
            start(videoFragment)
        }

    }

    override fun doExtra() {
        // Runs the category load with a progress dialog that one callback shows and the other
        // dismisses.
        runTask(this, {
            // parentId 0 asks for top-level categories, and only the first page of at most 50 is
            // fetched.
            val paramMap = hashMapOf<String, Any>(
                "pageNum" to 1,
                "pageSize" to 50,
                "parentId" to 0
            )
            // With REQUEST_NETWORK_FAILED_READ_CACHE, rxhttp tries the network first and falls
            // back to the cached response when the request fails.
            getRequest(
                "/video-category/selectPage", paramMap, true, false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(ResultBodyDataParser<MedKnowTypeSum>(typeOf<MedKnowTypeSum>().javaType))
                .await().run {
                    knowTypeList = records.toMutableList()
                    // The host must be a MedKnowledgeActivity, or this cast throws.
                    val typeId = (getSupportActivity() as MedKnowledgeActivity).typeId
                    // If the preset typeId matches the third category, selectIndex becomes 2. With
                    // no match, including on an empty list, it falls back to 0.
                    knowTypeAdapter.selectIndex =
                        knowTypeList.firstOrNull { it.id == typeId }?.let { knowTypeList.indexOf(it) } ?: 0

                    // the highlighted category is loaded: the preset one, else the first
                    val requestId = knowTypeList.getOrNull(knowTypeAdapter.selectIndex)?.id ?: 0L
                    // The selection is set before the data, so the first bind already highlights
                    // the right row.
                    knowTypeAdapter.setData(knowTypeList)
                    // With no categories there is nothing to select, so no subcategory request is
                    // made.
                    if (knowTypeList.isNotEmpty()) {
                        loadSubTypeList(requestId)
                    }
                }
        }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    /**
     * Fetches the children of typeId, which are at most 50, and replaces the subcategory list with
     * them. It then loads the videos of the first child, which matches a subcategory selectIndex
     * of 0.
     */
    private suspend fun loadSubTypeList(typeId: Long) {
        val paramMap = hashMapOf<String, Any>(
            "pageNum" to 1,
            "pageSize" to 50,
            "parentId" to typeId
        )
        getRequest(
            "/video-category/selectPage", paramMap, true, false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(ResultBodyDataParser<MedKnowTypeSum>(typeOf<MedKnowTypeSum>().javaType))
            .await().run {
                knowSubTypeAdapter.setData(records.toMutableList())
                // When a category has no subcategories, no video request is made.
                if (records.isNotEmpty()) {
                    loadVideoList(records.first().id)
                }
            }
    }

    /**
     * Replaces the video grid with the first 50 videos of categoryId, requested under the same
     * cache fallback as the category lists.
     */
    private suspend fun loadVideoList(categoryId: Long) {
        val paramMap = hashMapOf<String, Any>(
            "pageNum" to 1,
            "pageSize" to 50,
            "categoryId" to categoryId
        )
        getRequest(
            "/video/selectPage", paramMap, true, false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(ResultBodyDataParser<MedKnowVideoSum>(typeOf<MedKnowVideoSum>().javaType))
            .await().run {
                knowVideoAdapter.setData(records.toMutableList())
            }
    }
}
