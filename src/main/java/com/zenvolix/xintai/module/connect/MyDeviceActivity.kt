/*
 * Lists the signed-in user's medical devices and Bluetooth platform devices together in one list,
 * and lets the user open, connect, add or delete them. initialize registers the loading-state
 * service on the refresh layout and builds the adapter, and bindEvent wires up clicks, the battery
 * and connection-state observers, retry and pull-to-refresh. onResume reloads the list each time
 * the screen comes back. fetchDeviceList requests both device lists, joins them with medical
 * devices first, and hands them to the inner adapter, which binds each row by its runtime type.
 * Deleting, unbinding and connecting run through runTask with a progress dialog, and several
 * navigation paths close this activity afterwards.
 */
package com.zenvolix.xintai.module.connect

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.zenvolix.xintai.R
import com.zenvolix.xintai.bus.LifecycleBus
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.MyMedDevice
import com.zenvolix.xintai.entity.PlatformSupportDevice
import com.zenvolix.xintai.entity.ProductType
import com.zenvolix.xintai.event.FreeMemberGiveEvent
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.loadsir.ListEmptyCallback
import com.zenvolix.xintai.loadsir.ListErrorCallback
import com.zenvolix.xintai.mmkv.DeviceConfigMMKV
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.DeviceLogic
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.module.medDevice.bind.MedDeviceBindActivity
import com.zenvolix.xintai.network.deleteRequest
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.ResultBodyArrayParser
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.addPaddingItemDecoration
import com.zenvolix.xintai.tools.forColor
import com.zenvolix.xintai.tools.newAlertDialog
import com.zenvolix.xintai.tools.setListRetry
import com.zenvolix.xintai.view.SwipeMenuLayout
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import kotlinx.android.synthetic.main.activity_my_connected_device.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * 我的设备
 */
@OptIn(ExperimentalStdlibApi::class)
class MyDeviceActivity : CommonActivity() {

    /**
     * Read once from the "arg1" extra and false when that extra is absent; doExtra passes it to
     * DeviceLogic.toSimpleSettings.
     */
    private val isFirstBind: Boolean by lazy {
        intent.getBooleanExtra("arg1", false)
    }

    override fun setViewLayout(): Int = R.layout.activity_my_connected_device

    private lateinit var loadService: LoadService<Any>
    private lateinit var adapter: ConnectedDeviceAdapter

    override fun initialize() {
        setAppBarTitle(R.string.my_smart_device)
        // The empty, error and success states replace the refreshLayout area; bindEvent and
        // fetchDeviceList use this lateinit field, so it must be registered before they run.
        loadService = LoadSir.getDefault().register(refreshLayout)
        loadService.setCallBack(ListEmptyCallback::class.java) { _, _ -> }

        adapter = ConnectedDeviceAdapter(this)
        deviceList.addPaddingItemDecoration()
        deviceList.adapter = adapter

        LifecycleBus(this)
    }

    override fun doExtra() {
        DeviceLogic.toSimpleSettings(this, isFirstBind)
    }

    override fun bindEvent() {
        collapseAppBarLeftButton.setOnClickListener {
            onBackPressedSupport()
        }
        // Stores the latest battery value and rebinds every row, because the adapter hands this
        // one shared value to each platform-device row; with zero rows the range is empty and
        // nothing rebinds.
        BaseService.liveDeviceBattery.observe(this) {
            currentDeviceBattery = it
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
        // The emitted state itself is ignored; any change simply rebinds the whole list so each
        // row's connection status is redrawn.
        BaseService.liveConnectingDeviceState.observe(this) {
            adapter.notifyDataSetChanged()
        }
        addDevice.setOnClickListener {
            // 判断类型，有则直接绑定，没有则扫描
            val currentSavedProductType = DeviceConfigMMKV.savedProductType
            // A saved product type means a device is already paired, so the user must confirm
            // unpairing first; the confirmed path calls bindAnotherDevice with a null item, which
            // disconnects and then opens manual adding. With no saved type the user goes straight
            // to QR scanning and this screen closes.
            if (currentSavedProductType != null) {
                newAlertDialog(R.string.unpair_to_connect_new_device, {
                    bindAnotherDevice(currentSavedProductType, null)
                })
            } else {
                DeviceScanQRCodeActivity.scanAndBindDirectly(this)
                finish()
            }
        }
        addMedDevice.setOnClickListener {
            startActivity(Intent(this, MedDeviceBindActivity::class.java))
        }
        // Dispatches on the row's runtime type: platform devices go through DeviceLogic, and
        // medical devices open the info screen if bound or the bind screen if not.
        adapter.onContentClickBlock = { holder, position ->
            val item = adapter.getItem(position)
            if (item is PlatformSupportDevice) {
                onDeviceClickLogic(holder, item)
            }
            if (item is MyMedDevice) {
                val intent = if (item.isBind) {
                    Intent(this, MedDeviceInfoActivity::class.java)
                } else {
                    Intent(this, MedDeviceBindActivity::class.java)
                }
                // Both target screens receive the device type as "arg1" and the IMEI as "arg2".
                intent.putExtra("arg1", item.type)
                intent.putExtra("arg2", item.imei)
                // Only unbound devices need a confirmation; in both branches this activity
                // finishes after starting the next one.
                if (!item.isBind) {
                    newAlertDialog(R.string.sure_to_connect_to_this_device, {
                        startActivity(intent)
                        finish()
                    })
                } else {
                    startActivity(intent)
                    finish()
                }
            }
        }
        // A negative position is how the adapter marks a bound medical device (it passes -1), so
        // deletion is refused and the menu is closed. Otherwise both confirm and cancel close the
        // swipe menu, and the item is captured before the dialog opens.
        adapter.onDelClickBlock = { view: SwipeMenuLayout, pos: Int ->
            if (pos < 0) {
                view.quickClose()
                ToastKit.show(R.string.unbind_before_deleting)
            } else {
                val item = adapter.getItem(pos)
                newAlertDialog(R.string.sure_to_delete_device, {
                    view.quickClose()
                    // The smart cast picks the matching delDevice overload, so each device kind
                    // uses its own endpoint.
                    if (item is PlatformSupportDevice) {
                        delDevice(pos, item)
                    }
                    if (item is MyMedDevice) {
                        delDevice(pos, item)
                    }
                }, {
                    view.quickClose()
                })
            }

        }
        loadService.setListRetry {
            fetchDeviceList()
        }
        refreshLayout.setOnRefreshListener {
            fetchDeviceList()
        }
    }

    /**
     * Reloading here covers both the first display and every return from the screens this one
     * opens.
     */
    override fun onResume() {
        super.onResume()
        fetchDeviceList()
    }

    private fun fetchDeviceList() {
        // With no saved user, no request is made and the list stays as it was.
        val user = UserConfigMMKV.user ?: return
        // The second lambda handles failure, and the third and fourth show and dismiss the
        // progress dialog around the work.
        runTask(this, {
            val params = hashMapOf("uid" to user.uid)
            // The two requests run one after the other; each falls back to its cached response
            // when the network request fails.
            val medDeviceList =
                getRequest(
                    "/ys-device/selectMyDeviceList", params, true, false,
                    CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                ).toParser(ResultBodyArrayParser<MyMedDevice>(typeOf<MyMedDevice>().javaType))
                    .await()
            val bleDeviceList =
                getRequest(
                    "/user/device/getUserMatch", params, true, false,
                    CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                ).toParser(ResultBodyArrayParser<PlatformSupportDevice>(typeOf<PlatformSupportDevice>().javaType))
                    .await()
            // Medical devices come first: for example, 2 medical and 3 platform devices give rows
            // 0–1 medical and 2–4 platform. The list is made mutable because the delete paths
            // remove items from the adapter's collection.
            val result = (medDeviceList + bleDeviceList)
            adapter.setData(result.toMutableList())
            if (result.isEmpty()) {
                loadService.showCallback(ListEmptyCallback::class.java)
            } else {
                loadService.showSuccess()
            }
            // Ends any pull-to-refresh or load-more indicator that is still running.
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
        }, {
            // Shows the error state; its retry action calls fetchDeviceList again.
            loadService.showCallback(ListErrorCallback::class.java)
            refreshLayout.finishRefresh()
        }, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    /**
     * Holds 0 until liveDeviceBattery first emits, and is shared by every platform row.
     */
    private var currentDeviceBattery: Int = 0

    /**
     * Declared as an inner class so that it can read currentDeviceBattery. Every row uses one
     * layout: platform rows are built by DeviceLogic with the two click callbacks, and medical
     * rows are bound here.
     */
    inner class ConnectedDeviceAdapter(context: Context) : ListAdapter<Any>(context, null) {
        var onContentClickBlock: ((holder: BaseRecyclerAdapter.Holder, position: Int) -> Unit)? =
            null
        var onDelClickBlock: ((view: SwipeMenuLayout, position: Int) -> Unit)? = null
        override fun setViewLayout(type: Int): Int = R.layout.item_rv_connected_device
        override fun fillContent(
            holder: BaseRecyclerAdapter.Holder,
            position: Int,
            entity: Any
        ) {
            if (entity is PlatformSupportDevice) {
                DeviceLogic.buildMyDeviceItem(
                    context,
                    holder,
                    entity,
                    currentDeviceBattery,
                    onContentClickBlock,
                    onDelClickBlock
                )
            }
            if (entity is MyMedDevice) {
                ImageKit.loadOssUrl(ImageKit.with(context), entity.picturePath)
                    .centerCrop()
                    .into(holder.containerView.findViewById<ImageView>(R.id.deviceImg))
                holder.containerView.findViewById<TextView>(R.id.deviceName).text =
                    entity.deviceName
                holder.containerView.findViewById<TextView>(R.id.deviceStatus).setText(
                    if (entity.isBind) R.string.connected else R.string.not_connected
                )
                holder.containerView.findViewById<TextView>(R.id.deviceStatus).setTextColor(
                    if (entity.isBind) forColor(R.color.label_normal)
                    else ResKit.forAttrColor(context, R.attr.text_4)
                )
                holder.containerView.findViewById<TextView>(R.id.isUsing).isVisible =
                    entity.isBind
                // Unbound medical devices are drawn at half opacity, and bound ones at full
                // opacity.
                holder.containerView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha =
                    if (entity.isBind) 1f else 0.5f
                // Only platform rows show a battery value, so the battery view is hidden on
                // medical rows.
                UIKit.gone(holder.containerView.findViewById<TextView>(R.id.deviceBattery))
                holder.containerView.findViewById<TextView>(R.id.deviceId).text =
                    "IMEI: ${entity.imei}"
                // Bound devices report -1 so that onDelClickBlock refuses the delete. Otherwise
                // the position is read when the row is clicked, not when it is bound, so it stays
                // correct after earlier rows have been removed.
                holder.containerView.findViewById<ImageView>(R.id.delDevice).setOnClickListener {
                    onDelClickBlock?.invoke(
                        holder.containerView.findViewById(R.id.swipeMenuLayout),
                        if (entity.isBind) -1 else holder.bindingAdapterPosition
                    )
                }
                holder.containerView.findViewById<ConstraintLayout>(R.id.contentLayout)
                    .setOnClickListener {
                        onContentClickBlock?.invoke(
                            holder, holder.bindingAdapterPosition
                        )
                    }
            }
        }
    }

    /**
     * The holder is not used. The unbind callback passes this item on, so bindAnotherDevice
     * reconnects it after disconnecting the current device; the other callback connects directly.
     */
    private fun onDeviceClickLogic(holder: BaseRecyclerAdapter.Holder, item: PlatformSupportDevice) {
        DeviceLogic.onDeviceClickLogic(
            this,
            item,
            { unbindType, _ -> bindAnotherDevice(unbindType, item) },
            { connectDevice(item) }
        )
    }

    /**
     * With no saved user the task body returns before any request; mac and imei are sent only when
     * they are non-null. The row is removed only after the server call completes, and no failure
     * handler is given.
     */
    private fun delDevice(position: Int, item: PlatformSupportDevice) {
        runTask(this, {
            val params = hashMapOf<String, Any?>()
            val uid = UserConfigMMKV.user?.uid ?: return@runTask
            params["uid"] = uid
            item.mac?.let {
                params["mac"] = it
            }
            item.imei?.let {
                params["imei"] = it
            }
            deleteRequest("/user/device/delMatch", params, true)
                .toParser(ResultBodyParser<Any>(typeOf<Any>().javaType))
                .await()
            // Removing the item before notifying keeps the adapter's data and the removed position
            // in step.
            adapter.collection?.remove(item)
            // 移除数据源后刷新，此时的position就是正确位置
            adapter.notifyItemRemoved(position)
            if (adapter.collection.isNullOrEmpty()) {
                loadService.showCallback(ListEmptyCallback::class.java)
            }
        }, null, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }


    /**
     * The medical-device variant posts the uid and IMEI to a network-only endpoint, then updates
     * the list the same way as the platform variant.
     */
    private fun delDevice(position: Int, item: MyMedDevice) {
        runTask(this, {
            val params = hashMapOf<String, Any?>()
            params["uid"] = UserConfigMMKV.user?.uid
            params["imei"] = item.imei
            postRequest(
                "/ys-device/delete", params, true, false,
                CacheMode.ONLY_NETWORK
            ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType))
                .await()
            adapter.collection?.remove(item)
            // 移除数据源后刷新，此时的position就是正确位置
            adapter.notifyItemRemoved(position)
            if (adapter.collection.isNullOrEmpty()) {
                loadService.showCallback(ListEmptyCallback::class.java)
            }
        }, null, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }

    /**
     * 连接其他设备，需要先解绑当前设备
     */
    internal fun bindAnotherDevice(unbindType: ProductType, item: PlatformSupportDevice?) {
        // Disconnects the given product type, then rebinds every row so their statuses update.
        // After that it either reconnects the chosen item or, when the item is null, opens manual
        // adding and closes this screen.
        runTask(this, {
            DeviceLogic.disconnect(unbindType)
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
            if (item != null) {
                connectDevice(item)
            } else {
                // 手动添加新设备
                AddNewDeviceActivity.bindNewDeviceManually(this@MyDeviceActivity)
                finish()
            }
        }, null, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }

    /**
     * 连接设备，进入连接页
     */
    internal fun connectDevice(item: PlatformSupportDevice) {
        // Opens the reconnection flow for this device and closes this list.
        AddNewDeviceActivity.reconnectDevice(this, item)
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun popUpFreeMemberDialog(event: FreeMemberGiveEvent) {
    }

}
