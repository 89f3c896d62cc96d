/*
 * Shows the devices the platform supports as a two-column grid, grouped into sections, and lets
 * the user open the connect screen for one of them or start a QR scan instead. initialize builds
 * the adapter, the grid and the load-state service. bindEvent then wires the buttons, retry,
 * pull-to-refresh and load-more to doExtra, so it needs the lateinit fields that initialize sets
 * first. doExtra fetches one page, merges it into devices and hands the whole list to
 * DeviceListAdapter.setData, which splits it into sections again. pageNum and devices persist
 * across calls, so each page builds on the ones loaded before it.
 */
package com.zenvolix.xintai.module.connect

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.HandleScanResultCommonFragment
import com.zenvolix.xintai.entity.BIO_4G_BP_MONITOR
import com.zenvolix.xintai.entity.DEVICE_PROTOCOL_BT
import com.zenvolix.xintai.entity.HW_SERIES_PRODUCT
import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.entity.WC_GLUCOMETER
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.loadsir.ListEmptyCallback
import com.zenvolix.xintai.loadsir.ListErrorCallback
import com.zenvolix.xintai.loadsir.ListLoadingCallback
import com.zenvolix.xintai.module.DeviceLogic
import com.zenvolix.xintai.network.getErrorMsg
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.ResultBodyArrayParser
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.SectionedRecyclerViewAdapter
import com.zenvolix.xintai.tools.SectionedSpanSizeLookup
import com.zenvolix.xintai.tools.setListRetry
import com.jstudio.jkit.LogKit
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import kotlinx.android.synthetic.main.fragment_support_device.*
import kotlin.reflect.typeOf
import kotlin.reflect.jvm.javaType
import rxhttp.wrapper.cahce.CacheMode
import rxhttp.toParser

class SupportedDeviceFragment :
    HandleScanResultCommonFragment() {

    companion object {
        /**
         * Keeps two lists that share one index per section: a string resource id for the header
         * and the devices shown under it.
         */
        class DeviceListAdapter(
            private val context: Context,
            private val fragment: Fragment
        ) : SectionedRecyclerViewAdapter<BaseRecyclerAdapter.Holder, BaseRecyclerAdapter.Holder, BaseRecyclerAdapter.Holder>() {


            private var sectionedData: MutableList<List<PlatformSupportDevice>> = ArrayList()
            private var sectionedHeader: MutableList<Int> = ArrayList()


            /**
             * Clears and rebuilds every section from the given list, so null or an empty list
             * leaves zero sections. Sections come in a fixed order: Huawei, 4G, Bluetooth,
             * monitor. Empty groups are skipped, so if there are no Huawei devices, the 4G group
             * becomes section 0.
             */
            fun setData(data: List<PlatformSupportDevice>?) {
                sectionedData.clear()
                sectionedHeader.clear()
                data?.let { deviceList ->
                    val huaweiList = deviceList.filter { it.protocolMode == DEVICE_PROTOCOL_BT && it.product == HW_SERIES_PRODUCT }
                    // Non-Bluetooth devices, except the two monitor products. A non-Bluetooth
                    // device with HW_SERIES_PRODUCT lands here, not in the Huawei group.
                    val fourGList =
                        deviceList.filter { it.protocolMode != DEVICE_PROTOCOL_BT && it.product != WC_GLUCOMETER && it.product != BIO_4G_BP_MONITOR }
                    val bluetoothList =
                        deviceList.filter { it.protocolMode == DEVICE_PROTOCOL_BT && it.product != HW_SERIES_PRODUCT }
                    // Matches on product alone. A Bluetooth device whose product is WC_GLUCOMETER
                    // or BIO_4G_BP_MONITOR also passes the Bluetooth filter, so it appears in two
                    // sections.
                    val monitorList =
                        deviceList.filter { it.product == WC_GLUCOMETER || it.product == BIO_4G_BP_MONITOR }
                    if (huaweiList.isNotEmpty()) {
                        sectionedHeader.add(R.string.huawei_device)
                        sectionedData.add(huaweiList)
                    }
                    if (fourGList.isNotEmpty()) {
                        sectionedHeader.add(R.string.four_g_device)
                        sectionedData.add(fourGList)
                    }
                    if (bluetoothList.isNotEmpty()) {
                        sectionedHeader.add(R.string.bluetooth_device)
                        sectionedData.add(bluetoothList)
                    }
                    if (monitorList.isNotEmpty()) {
                        sectionedHeader.add(R.string.monitor_device)
                        sectionedData.add(monitorList)
                    }
                }
                // A full reset is signalled because the number and order of sections may change
                // with any call.
                notifyDataSetChanged()
            }


            override fun getSectionCount() = sectionedHeader.size

            /**
             * getOrNull makes an out-of-range section count as empty instead of throwing.
             */
            override fun getItemCountForSection(section: Int) = sectionedData.getOrNull(section)?.size ?: 0

            override fun onCreateSectionHeaderViewHolder(
                parent: ViewGroup?,
                viewType: Int
            ): BaseRecyclerAdapter.Holder {
                return BaseRecyclerAdapter.Holder(View.inflate(context, R.layout.item_rv_device_fun_group, null), viewType)
            }

            /**
             * No section has a footer, so footer creation returns null and footer binding does
             * nothing.
             */
            override fun hasFooterInSection(section: Int): Boolean {
                return false
            }

            override fun onCreateSectionFooterViewHolder(
                parent: ViewGroup?,
                viewType: Int
            ): BaseRecyclerAdapter.Holder? {
                return null
            }

            override fun onCreateItemViewHolder(
                parent: ViewGroup?,
                viewType: Int
            ): BaseRecyclerAdapter.Holder {
                return BaseRecyclerAdapter.Holder(
                    View.inflate(context, R.layout.item_rv_supported_device, null),
                    viewType
                )

            }

            override fun onBindSectionHeaderViewHolder(
                holder: BaseRecyclerAdapter.Holder,
                section: Int
            ) {
                // The header text comes from the same index as that section's devices in
                // sectionedData.
                val nameRes = sectionedHeader[section]
                holder.containerView.findViewById<TextView>(R.id.deviceFunGroupName).setText(nameRes)
            }

            override fun onBindSectionFooterViewHolder(
                holder: BaseRecyclerAdapter.Holder?,
                section: Int
            ) {

            }


            override fun onBindItemViewHolder(
                holder: BaseRecyclerAdapter.Holder,
                section: Int,
                position: Int
            ) {
                // An index that no longer exists binds nothing, leaving the holder's previous
                // contents in place.
                sectionedData.getOrNull(section)?.getOrNull(position)?.let {
                    inflateCard(holder, it)
                }
            }

            /**
             * Fills one card: icon through ImageKit with a placeholder, then name and description.
             * The click listener is set again on every bind, so a recycled holder always reports
             * the item it currently shows.
             */
            private fun inflateCard(holder: BaseRecyclerAdapter.Holder, item: PlatformSupportDevice) {
                with(ImageKit) {
                    with(fragment).loadOssUrl(item.iconPath)
                        .placeHolder()
                        .into(holder.containerView.findViewById<ImageView>(R.id.deviceImg))
                }
                holder.containerView.findViewById<TextView>(R.id.deviceTypeName).text = item.deviceName
                holder.containerView.findViewById<TextView>(R.id.deviceTypeDesc).text = item.deviceIntroduce
                holder.containerView.setOnClickListener {
                    onItemClickBlock?.invoke(item)
                }
            }


            /**
             * Left null until bindEvent assigns it; while null, a tap on a card does nothing.
             */
            var onItemClickBlock: ((PlatformSupportDevice) -> Unit)? = null
        }

    }


    private lateinit var adapter: DeviceListAdapter
    private lateinit var loadService: LoadService<Any>

    /**
     * The last page loaded and the devices of all pages so far, which the adapter sections anew.
     */
    private var pageNum = 1
    /**
     * Grows page by page and is cleared only when page 1 arrives.
     */
    private val devices = mutableListOf<PlatformSupportDevice>()

    override fun initialize() {
        setAppBarTitle(R.string.add_new_device)
        setAppBarOptionButton(R.drawable.ic_qr_code_scanner)

        adapter = DeviceListAdapter(supportActivity, this)
        // Two columns; the span lookup is built from both the adapter and the manager.
        val gridLayoutManager = GridLayoutManager(_mActivity, 2)
        gridLayoutManager.spanSizeLookup =
            SectionedSpanSizeLookup(adapter, gridLayoutManager)
        deviceList.layoutManager = gridLayoutManager
        deviceList.setHasFixedSize(true)
        deviceList.adapter = adapter
        // Lets loading, empty and error layouts cover the refresh layout in place of the list.
        loadService = LoadSir.getDefault().register(refreshLayout)
    }

    override fun bindEvent() {
        collapseAppBarLeftButton.setOnClickListener {
            supportActivity.onBackPressed()
        }

        collapseAppBarRightButton.setOnClickListener {
            DeviceScanQRCodeActivity.scanAndBindDirectly(supportActivity)
            // The activity closes as soon as the scanner is launched.
            supportActivity.finish()
        }

        loadService.setListRetry {
            doExtra()
        }

        // Copies duid into deviceDuid; only a device with a non-null duid opens the connect
        // screen, and any other tap is just logged.
        adapter.onItemClickBlock = {
            LogKit.d(javaClass.simpleName, "$it")
            it.deviceDuid = it.duid
            if (it.deviceDuid != null) {
                DeviceLogic.toConnectFragment(this, it)
            }
        }

        refreshLayout.setOnRefreshListener {
            doExtra()
        }

        refreshLayout.setOnLoadMoreListener {
            doExtra()
        }

    }

    override fun setViewLayout() = R.layout.fragment_support_device

    /**
     * Runs on first load, on retry, on pull-to-refresh and on load-more.
     */
    override fun doExtra() {
        // The four blocks passed to runTask are the request, the error handler, a start step and a
        // final step.
        runTask({
            // Asks for one page of 30: the next page on load-more, else page 1. When the network
            // fails, the cached response is read instead.
            val page = if (refreshLayout.isLoading) pageNum + 1 else 1
            val result =
                getRequest("/client/device/list", hashMapOf("pageNum" to page, "pageSize" to 30), true, true,
                    CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                ).toParser(ResultBodyArrayParser<PlatformSupportDevice>(typeOf<PlatformSupportDevice>().javaType)).await()
            // pageNum changes only after a page arrives, so a failed load-more asks for the same
            // page again. For example, with pageNum at 2, load-more asks for page 3; if that
            // fails, pageNum stays 2.
            pageNum = page
            // A refresh or first load replaces everything shown; a load-more appends to it.
            if (page == 1) devices.clear()
            devices += result
            adapter.setData(devices)
            LogKit.w(javaClass.simpleName, result.lastOrNull().toString())
            if (devices.isEmpty()) {
                loadService.showCallback(ListEmptyCallback::class.java)
            } else loadService.showSuccess()
            // A full page hints that more may follow: 30 results enable load-more, 12 disable it.
            // If the last page holds exactly 30, the next request returns 0 results and load-more
            // turns off then.
            refreshLayout.setEnableLoadMore(result.size == 30)
        }, {
            ToastKit.show(it.getErrorMsg())
            // The error layout replaces the list even when earlier pages had loaded.
            loadService.showCallback(ListErrorCallback::class.java)
        }, {
            // The loading layout appears only when nothing is listed, so a refresh keeps the
            // current devices visible.
            if (adapter.itemCount == 0) loadService.showCallback(ListLoadingCallback::class.java)
        }, {
            // Runs after success or failure alike, so the refresh and load-more indicators always stop.
            refreshLayout.finishRefresh()
            // Both indicators are finished because doExtra does not track which of the two
            // gestures started it.
            refreshLayout.finishLoadMore()
        })
    }

}
