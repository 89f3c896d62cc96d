/*
 * Shows one month's alarm records as a paged list, with a month picker and a detail screen for
 * some device types. initialize sets up the loading-state wrapper, adapter and month label.
 * bindEvent wires back, month picking, retry, item clicks and load-more. Both doExtra and
 * load-more go through loadAlarmInfo, which builds a request from cal, pageNum and fields on the
 * host activity, then replaces or appends the adapter's data. The host activity is cast to
 * AlarmSummaryActivity throughout.
 */
package com.zenvolix.xintai.module.alarm

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.common.MonthPickerDialogFragment
import com.zenvolix.xintai.entity.MedAlarmItem
import com.zenvolix.xintai.entity.MedAlarmSum
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.loadsir.ListEmptyCallback
import com.zenvolix.xintai.loadsir.ListLoadingCallback
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.addPaddingItemDecoration
import com.zenvolix.xintai.tools.setListRetry
import com.google.android.material.imageview.ShapeableImageView
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Calendar
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.coroutines.coroutineScope
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class AlarmListFragment : CommonFragment() {

    /**
     * Page last requested. A value of 1 means the adapter's data was replaced, and any higher
     * value means the records were appended.
     */
    private var pageNum = 1
    private lateinit var loadService: LoadService<Any>
    /**
     * Selected month. Its year and month are read into every request body and shown as "yyyy-MM"
     * in the month label.
     */
    val cal: Calendar = Calendar.getInstance()
    /**
     * Upper bound for the month picker, set to the current time when the fragment is created.
     */
    private val maxCal = Calendar.getInstance()
    /**
     * Lower bound for the month picker: the same moment five years earlier, so a year Y gives Y-5.
     */
    private val minCal = Calendar.getInstance().apply {
        TimeKit.setYear(this, TimeKit.getYear(this) - 5)
    }
    private lateinit var alarmAdapter: AlarmAdapter

    companion object {
        class AlarmAdapter(context: Context) :
            ListAdapter<MedAlarmItem>(context, null) {
            override fun fillContent(
                holder: Holder,
                position: Int,
                entity: MedAlarmItem
            ) {
                ImageKit.with(context)
                    .load(entity.getDeviceTypeIcon())
                    .into(holder.containerView.findViewById<ShapeableImageView>(R.id.alarmIcon))
                holder.containerView.findViewById<TextView>(R.id.alarmCause).text =
                    "警报原因：${entity.getAlarmTypeName()}"
                holder.containerView.findViewById<TextView>(R.id.alarmTime).text =
                    "警报时间：${entity.alarmDateTime}"
                // With no device the title is set to null.
                holder.containerView.findViewById<TextView>(R.id.alarmTitle).text = entity.device?.deviceName
                holder.containerView.findViewById<TextView>(R.id.alarmAddress).text =
                    "设备地址：${entity.province}${entity.city}${entity.area}${entity.address}"

                // The extra image shows only for device types 1 and 2, the same types the item
                // click handler opens details for.
                holder.containerView.findViewById<ImageView>(R.id.extraImg).visibility = if(entity.device?.type ==1 || entity.device?.type ==2){
                    View.VISIBLE
                }else {
                    View.GONE
                }
            }

            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_med_alarm
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initialize() {
        setAppBarTitle(R.string.alarm_record)
        // Registering the refresh layout lets the loading, empty and success callbacks swap its
        // content.
        loadService = LoadSir.getDefault().register(requireView()
            .findViewById<SmartRefreshLayout>(R.id.alarmRefreshLayout))
        alarmAdapter = AlarmAdapter(this.supportActivity)
        requireView().findViewById<RecyclerView>(R.id.alarmRecyclerView).adapter = alarmAdapter
        requireView().findViewById<RecyclerView>(R.id.alarmRecyclerView)
            .addPaddingItemDecoration()
        requireView().findViewById<TextView>(R.id.alarmMonth).text =
            TimeKit.toPatternString(cal, "yyyy-MM")
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        // Picking a month updates cal and the label, then doExtra reloads from page 1.
        requireView().findViewById<TextView>(R.id.alarmMonth).setOnClickListener {
            MonthPickerDialogFragment.show(parentFragmentManager, cal, minCal, maxCal) {
                cal.timeInMillis = it.time
                requireView().findViewById<TextView>(R.id.alarmMonth).text =
                    TimeKit.toPatternString(cal, "yyyy-MM")
                doExtra()
            }
        }
        // Retry from the error or empty state reloads page 1.
        loadService.setListRetry {
            doExtra()
        }
        alarmAdapter.setOnItemClickBlock { _, position, _ ->
            // only device types 1 and 2 have a detail page
            val device =  alarmAdapter.getItem(position).device
            val type = device?.type ?: 0
            if (type in 1..2) {
                (this.supportActivity as AlarmSummaryActivity).selectAlarm = alarmAdapter.getItem(position)
                start(AlarmDetailFragment())
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.alarmRefreshLayout)
            .setOnLoadMoreListener {
                // Load-more calls loadAlarmInfo without showing the loading callback or using the
                // progress dialog.
                runTask {
                    loadAlarmInfo(true)
                }
            }
    }

    override fun doExtra() {
        // The loading callback is shown before the request, and the progress dialog is dismissed
        // once the task finishes.
        runTask({
            loadAlarmInfo(false)
        }, action = {
            loadService.showCallback(ListLoadingCallback::class.java)
        }, finish = {
            dismissProgressDialog()
        })
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_alarm_list
    }

    @OptIn(ExperimentalStdlibApi::class)
    private suspend fun loadAlarmInfo(isLoadMore: Boolean) = coroutineScope {
        pageNum = if (isLoadMore) {
            pageNum + 1
        } else {
            1
        }
        val body = HashMap<String, Any?>().also {
            it["uid"] = UserConfigMMKV.selectedFamilyId
            it["year"] = TimeKit.getYear(cal)
            it["month"] = TimeKit.getMonth(cal) + 1
            it["pageNum"] = pageNum
            it["pageSize"] = 50
            it["familyUserId"] = (this@AlarmListFragment.supportActivity as AlarmSummaryActivity).userId
            val alarmType = (this@AlarmListFragment.supportActivity as AlarmSummaryActivity).alarmType
            // Only alarm types 1 through 4 are sent as a filter. Any other value, such as 0,
            // leaves the key out of the body.
            if (alarmType in 1..4) {
                it["type"] = alarmType
            }
        }
        // The cache mode tries the network first and reads the cache if that fails. tryAwait
        // yields null instead of throwing when the request fails.
        val medAlarmSum = getRequest(
            "/alarm/selectAlarmList", body, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(ResultBodyDataParser<MedAlarmSum>(typeOf<MedAlarmSum>().javaType))
            .async(this)
            .tryAwait()
        // A null result becomes an empty list, so a failed first page clears the list and leads to
        // the empty state.
        val records = medAlarmSum?.records?.toMutableList() ?: mutableListOf<MedAlarmItem>()
        if (pageNum == 1) {
            alarmAdapter.setData(records)
        } else {
            alarmAdapter.addData(records)
        }
        if (alarmAdapter.itemCount > 0) {
            loadService.showSuccess()
        } else {
            loadService.showCallback(ListEmptyCallback::class.java)
        }
        // This ends the load-more footer animation whether or not the request succeeded.
        requireView().findViewById<SmartRefreshLayout>(R.id.alarmRefreshLayout).finishLoadMore()
        // Load-more stays enabled only while more pages remain. With pages = 3, loading page 3
        // disables it, and a null result gives 0, which disables it too.
        requireView().findViewById<SmartRefreshLayout>(R.id.alarmRefreshLayout).setEnableLoadMore(
            (medAlarmSum?.pages ?: 0) > pageNum
        )

    }


}
