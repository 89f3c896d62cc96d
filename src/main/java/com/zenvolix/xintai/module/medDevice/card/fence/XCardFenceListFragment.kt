/*
 * Shows a device's geofences as a list, loaded over the network by the imei held on the hosting
 * XCardFenceActivity. Tapping a row stores that fence on the activity and opens the detail screen.
 * The add button checks that GPS is on, enforces a three-fence limit and asks for fine location
 * permission before opening the add screen. After the first time the fragment becomes visible,
 * each later return reloads the list, so changes made on child screens show up.
 */
package com.zenvolix.xintai.module.medDevice.card.fence

import android.content.Context
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.SosCardFence
import com.zenvolix.xintai.loadsir.ListEmptyCallback
import com.zenvolix.xintai.loadsir.ListLoadingCallback
import com.zenvolix.xintai.network.ResultBodyArrayParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.addPaddingItemDecoration
import com.zenvolix.xintai.tools.isGpsOpen
import com.zenvolix.xintai.tools.showErrorToast
import com.zenvolix.xintai.tools.showPermissionGuide
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import kotlinx.android.synthetic.main.fragment_sos_fence_list.*
import kotlinx.android.synthetic.main.item_rv_f_series_fence.view.*
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class XCardFenceListFragment : CommonFragment() {

    /**
     * Set by the first onSupportVisible so that call skips the reload; every later visibility
     * reloads.
     */
    private var isLoaded = false

    /**
     * The cast happens lazily, on first use. The host activity is the shared state between
     * screens: it holds the imei and the selected fence.
     */
    private val aty by lazy {
        supportActivity as XCardFenceActivity
    }

    private lateinit var loadService: LoadService<Any>
    private lateinit var sosFenceAdapter: SosFenceAdapter

    override fun setViewLayout() = R.layout.fragment_sos_fence_list

    override fun initialize() {

        setAppBarTitle("地理围栏")

        // Registering the scroll view lets the loading, empty and success states swap in over its
        // content.
        loadService = LoadSir.getDefault().register(nestedScrollView)

        sosFenceAdapter = SosFenceAdapter(supportActivity)
        sosFenceRecyclerView.adapter = sosFenceAdapter
        sosFenceRecyclerView.addPaddingItemDecoration()

    }

    override fun bindEvent() {

        appBarLeftButton.setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        sosFenceAdapter.setOnItemClickBlock { _, pos, _ ->
            aty.selectFence = sosFenceAdapter.getItem(pos)
            start(XCardFenceDetailFragment())
        }

        addNewFence.setOnClickListener {
            if (!supportActivity.isGpsOpen()) {
                ToastKit.show(R.string.please_enable_location_info_function)
                return@setOnClickListener
            }
            // The count is the rows currently in the adapter. For example, with three fences
            // loaded, the add flow stops here.
            if (sosFenceAdapter.itemCount >= 3) {
                showErrorToast(R.string.tip_fence_limit3)
                return@setOnClickListener
            }

            // Only the grant callback opens the add screen; the empty lambda leaves a denial with
            // no action.
            showPermissionGuide(
                R.string.desc_request_location_permission_for_fence,
                mutableListOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                ),
                { start(XCardFenceAddFragment()) },
                {})
        }

    }

    override fun doExtra() {
        runTask({
            // With this cache mode, a failed network request falls back to the cached response.
            val list = "/sos-breastpiece/selectSosFence"
                .getRequest(
                    hashMapOf("imei" to aty.imei),
                    true,
                    false,
                    CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                )
                .toParser(ResultBodyArrayParser<SosCardFence>(typeOf<SosCardFence>().javaType))
                .await()
            sosFenceAdapter.setData(list)
            // An empty result shows ListEmptyCallback instead of the success state.
            if (sosFenceAdapter.itemCount > 0)
                loadService.showSuccess()
            else
                loadService.showCallback(ListEmptyCallback::class.java)
        }, null, {
            loadService.showCallback(ListLoadingCallback::class.java)
        }, {})
    }

    override fun onSupportVisible() {
        // First call: false, so only the flag is set. Second call: true, so doExtra reloads.
        if (isLoaded)
            doExtra()
        else
            isLoaded = true
        super.onSupportVisible()
    }

    companion object {

        /**
         * Each fence row shows the same default location icon plus the fence name.
         */
        class SosFenceAdapter(context: Context) : ListAdapter<SosCardFence>(context, null) {
            override fun setViewLayout(type: Int) = R.layout.item_rv_f_series_fence

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: SosCardFence) {
                holder.containerView.fenceIcon.setImageResource(R.drawable.ic_default_location)
                holder.containerView.fenceName.text = entity.fenceName
            }

        }

    }

}
