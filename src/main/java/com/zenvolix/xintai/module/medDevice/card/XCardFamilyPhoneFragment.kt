/*
 * Shows and edits a medical SOS device's phone numbers in two lists: three family slots and two
 * SOS slots, each backed by its own PhoneSetAdapter. initialize fills both adapters from the host
 * activity's sosDevice, using an empty string when the device or a number is missing. bindEvent
 * then links each adapter's save callback to a POST that sends one number at a time. initialize
 * must run before bindEvent, because bindEvent reads the lateinit adapters.
 */
package com.zenvolix.xintai.module.medDevice.card

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.MedPhone
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.module.medDevice.PhoneSetAdapter
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.showIconToast
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

class XCardFamilyPhoneFragment : CommonFragment() {
	/**
	 * The cast fails if the fragment sits in any other activity; lazy defers it to first use.
	 */
	private val aty by lazy {
		supportActivity as MedDeviceInfoActivity
	}

	private lateinit var sosPhoneSetAdapter: PhoneSetAdapter
	private lateinit var familyPhoneSetAdapter: PhoneSetAdapter

	override fun setViewLayout(): Int {
		return R.layout.fragment_med_x_card_family_phone
	}

	override fun initialize() {
		setAppBarTitle(R.string.family_phone)
		familyPhoneSetAdapter = PhoneSetAdapter(supportActivity).apply {
			titleShowFlag = true
		}
		requireView().findViewById<RecyclerView>(R.id.familyPhoneRecyclerView).adapter =
			familyPhoneSetAdapter
		// Slot numbers here start at 1, while the save callback's order is turned into a slot by
		// adding 1.
		val familyPhones = mutableListOf(
			MedPhone(1, aty.sosDevice?.familyPhone1 ?: ""),
			MedPhone(2, aty.sosDevice?.familyPhone2 ?: ""),
			MedPhone(3, aty.sosDevice?.familyPhone3 ?: "")
		)
		familyPhoneSetAdapter.setData(familyPhones)

		sosPhoneSetAdapter = PhoneSetAdapter(supportActivity)
		requireView().findViewById<RecyclerView>(R.id.sosRecyclerView).adapter =
			sosPhoneSetAdapter
		val sosPhones = mutableListOf(
			MedPhone(1, aty.sosDevice?.sosPhone1 ?: ""),
			MedPhone(2, aty.sosDevice?.sosPhone2 ?: "")
		)
		sosPhoneSetAdapter.setData(sosPhones)
	}

	@OptIn(ExperimentalStdlibApi::class)
	override fun bindEvent() {
		requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
			supportActivity.onBackPressedSupport()
		}
		familyPhoneSetAdapter.onPhoneSave = { order, phone ->
			runTask({
				postRequest(
					"/sos-breastpiece/set/phone",
					HashMap<String, Any?>().apply {
						// For example, order 0 sends order 1 with key familyPhone1, and order 2
						// sends order 3 with familyPhone3.
						this["order"] = order + 1
						this["familyPhone${order + 1}"] = phone
						// This is null when the activity has no sosDevice.
						this["deviceId"] = aty.sosDevice?.deviceId
					}, true, false, CacheMode.ONLY_NETWORK
				).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
				showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
			}, null, {
				showProgressDialog(R.string.operating)
			}, {
				dismissProgressDialog()
			})
		}
		sosPhoneSetAdapter.onPhoneSave = { order, phone ->
			runTask({
				postRequest(
					"/sos-breastpiece/set/phone",
					HashMap<String, Any?>().apply {
						// sos slots come after the three family slots
						this["order"] = order + 4
						// The key still uses order + 1: order 1 sends order 5 with key sosPhone2.
						this["sosPhone${order + 1}"] = phone
						this["deviceId"] = aty.sosDevice?.deviceId
					}, true, false, CacheMode.ONLY_NETWORK
				).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
				showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)
			}, null, {
				showProgressDialog(R.string.operating)
			}, {
				dismissProgressDialog()
			})
		}

	}

}
