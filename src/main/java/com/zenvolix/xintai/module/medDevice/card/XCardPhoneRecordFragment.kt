/*
 * Shows the call log for the device held by the hosting MedDeviceInfoActivity. initialize sets up
 * the list, and doExtra then fetches the records and fills it. The request sends the device id
 * with type 1 and is read as an array of SosRecord. Each row is labelled incoming or outgoing, and
 * shows the SIM number and the creation time.
 */
package com.zenvolix.xintai.module.medDevice.card

import android.content.Context
import android.widget.TextView

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.SosRecord
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.network.ResultBodyArrayParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.addPaddingItemDecoration
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.setCompoundDrawable

import kotlinx.android.synthetic.main.fragment_x_card_phone_record.*

import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

class XCardPhoneRecordFragment : CommonFragment() {

  /**
   * The cast runs on first access and throws ClassCastException if the fragment is hosted by any
   * other activity.
   */
  private val aty: MedDeviceInfoActivity by lazy {
    supportActivity as MedDeviceInfoActivity
  }

  /**
   * Assigned in initialize; doExtra relies on this having happened before it calls setData.
   */
  private lateinit var xCardRecordAdapter: XCardRecordAdapter

  override fun setViewLayout(): Int {
    return R.layout.fragment_x_card_phone_record
  }

  override fun initialize() {
    setAppBarTitle("通话记录")

    xCardRecordAdapter = XCardRecordAdapter(supportActivity)
    xCardPhoneRecordRecyclerView.adapter = xCardRecordAdapter
    xCardPhoneRecordRecyclerView.addPaddingItemDecoration()
  }

  override fun bindEvent() {
    appBarLeftButton.setOnClickListener {
      supportActivity.onBackPressedSupport()
    }
  }

  override fun doExtra() {
    // The third lambda shows the loading dialog and the last one dismisses it, so the dialog wraps
    // the request.
    runTask(this, {
      val params = HashMap<String, Any?>().apply {
        // If the activity has no sosDevice, a null deviceId is sent rather than the request being
        // skipped.
        put("deviceId", aty.sosDevice?.deviceId)
        put("type", 1)
      }
      // REQUEST_NETWORK_FAILED_READ_CACHE tries the network first and falls back to a cached
      // response, so the list can show stale records when offline.
      val records = getRequest(
        "/sos-breastpiece/selectCallLogList", params, true, false,
        CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
      )
        .toParser(ResultBodyArrayParser<SosRecord>(typeOf<SosRecord>().javaType))
        .await()
      xCardRecordAdapter.setData(records)
    }, null, {
      showProgressDialog(R.string.loading)
    }, {
      dismissProgressDialog()
    })
  }

  companion object {
    class XCardRecordAdapter(context: Context) : ListAdapter<SosRecord>(context, null) {
      override fun setViewLayout(type: Int): Int {
        return R.layout.item_rv_x_card_phone_record
      }

      override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: SosRecord) {
        holder.containerView.findViewById<TextView>(R.id.phoneMethod).text =
          if (entity.act == 1) "呼入" else "呼出"
        holder.containerView.findViewById<TextView>(R.id.phoneMethod).setCompoundDrawable(
          if (entity.act == 1) R.mipmap.ic_call_incoming else R.mipmap.ic_call_outgoing
        )
        holder.containerView.findViewById<TextView>(R.id.phoneNum).text = entity.fsim
        holder.containerView.findViewById<TextView>(R.id.recordTime).text = entity.createTime
      }

    }
  }
}
