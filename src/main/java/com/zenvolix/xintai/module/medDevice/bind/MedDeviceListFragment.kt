/*
 * Loads the medical device list from the server and shows it so one device can be picked for
 * binding. The chosen device goes into the host activity's `selectDevice` before
 * `MedDeviceBindFragment` is started. A tap on an item sets it, and so does a loaded item whose
 * type equals the activity's `type`. The adapter is created in `initialize`, so `bindEvent` and
 * `doExtra` only work after that call.
 */
package com.zenvolix.xintai.module.medDevice.bind

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.MedDeviceInfo
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.network.ResultBodyData
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

class MedDeviceListFragment : CommonFragment() {

    /**
     * The cast throws if the host is not a `MedDeviceBindActivity`; `lazy` delays it until first
     * use.
     */
    private val aty by lazy { supportActivity as MedDeviceBindActivity }

    /**
     * Reading this before `initialize` assigns it throws `UninitializedPropertyAccessException`.
     */
    private lateinit var medDeviceAdapter: MedDeviceAdapter

    override fun initialize() {
        setAppBarTitle("绑定体征设备")
        medDeviceAdapter = MedDeviceAdapter(supportActivity)
        view.findViewById<RecyclerView>(R.id.medDeviceRecyclerView).adapter = medDeviceAdapter
    }

    override fun bindEvent() {
        view.findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { supportActivity.onBackPressedSupport() }
        medDeviceAdapter.setOnItemClickBlock { _, position, _ ->
            val device = medDeviceAdapter.getItem(position)
            aty.selectDevice = device
            start(MedDeviceBindFragment())
        }
    }

    override fun doExtra() {
        runTask(this, {
            // Tries the network first and reads the cached response only when the request fails.
            val response = "/ys-client-device/selectList".getRequest(hashMapOf<String, String>(), true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .toParser(ResultBodyDataParser<ResultBodyData<List<MedDeviceInfo>>>(typeOf<ResultBodyData<List<MedDeviceInfo>>>().javaType))
                .await()
            // A null `data` is passed on as null.
            medDeviceAdapter.setData(response.data?.toMutableList())
            // Jump straight to binding when a device matches the requested type
            response.data
                ?.firstOrNull { aty.type == it.type }
                ?.let {
                    aty.selectDevice = it
                    start(MedDeviceBindFragment())
                }
        }, null, onStart = { showProgressDialog(R.string.loading) }, onResult = { dismissProgressDialog() })
    }

    companion object {
        class MedDeviceAdapter(context: Context) : ListAdapter<MedDeviceInfo>(context, null) {
            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: MedDeviceInfo) {
                ImageKit.with(context).load(entity.picturePath).into(holder.containerView.findViewById<ImageView>(R.id.deviceImg))
                holder.containerView.findViewById<TextView>(R.id.deviceName).text = entity.deviceName
                holder.containerView.findViewById<TextView>(R.id.deviceDesc).text = entity.deviceIntroduce
                // A price of 199 shows as "价格：199元".
                holder.containerView.findViewById<TextView>(R.id.devicePrice).text = "价格：${entity.price}元"
                holder.containerView.findViewById<TextView>(R.id.deviceExtra).text = entity.remarks
            }

            /**
             * Every row uses this one layout, whatever the view type.
             */
            override fun setViewLayout(type: Int) = R.layout.item_rv_med_device_info

        }
    }

    override fun setViewLayout() = R.layout.fragment_med_device_list
}
