/*
 * Lets the user enter or edit where a fall or sleep radar is installed, then sends it to the
 * server. initialize sets up the region picker and two list adapters, bindEvent wires their clicks
 * and the save button, and doExtra fills the form. When the host is MedDeviceBindActivity the form
 * is filled from the current location; otherwise it comes from the device MedDeviceInfoActivity
 * already holds. The seven address rows live in FallRadarEditAdapter and are read back by index
 * when saving, while the three region codes are kept in fields. modifyAddress and bindDevice post
 * the same fields to the update and add endpoints.
 */
package com.zenvolix.xintai.module.medDevice

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.CityInfo
import com.zenvolix.xintai.entity.FallRadarAddress
import com.zenvolix.xintai.entity.FeedbackAttachment
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.medDevice.bind.MedDeviceBindActivity
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.addPaddingItemDecoration
import com.zenvolix.xintai.tools.getCurrentLocation
import com.zenvolix.xintai.tools.isGpsOpen
import com.zenvolix.xintai.tools.showErrorToast
import com.zenvolix.xintai.tools.showIconToast
import com.zenvolix.xintai.tools.showPermissionGuide
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.jstudio.jkit.LogKit
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.gone
import com.jstudio.jkit.visible
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citypickerview.CityPickerView
import java.io.Serializable
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class RadarAddressSetFragment : CommonFragment() {

    /**
     * District code, sent as "area"; it stays 0 until the picker, the location lookup or the
     * stored device sets it.
     */
    private var areaCode: Int = 0

    /**
     * City code, sent as "city"; 0 until set the same way as areaCode.
     */
    private var cityCode: Int = 0

    /**
     * Province code, sent as "province"; 0 until set the same way as areaCode.
     */
    private var provinceCode: Int = 0

    /**
     * Must be given the activity in initialize before it is configured or shown.
     */
    private val cityPickerView = CityPickerView()

    /**
     * Computed on first read and then cached. Under the bind activity it is the selected device's
     * type, which may be null. Under the info activity it is 3 when a sleep radar is loaded and 4
     * otherwise, and any other host gives 0.
     */
    private val deviceType: Int? by lazy {
        when (val activity = supportActivity) {
            is MedDeviceBindActivity -> {
                activity.selectDevice?.type
            }
            is MedDeviceInfoActivity -> {
                if (activity.sleepRadarDevice != null) 3 else 4
            }
            else -> {
                0
            }
        }
    }

    private lateinit var fallRadarEditAdapter: FallRadarEditAdapter
    internal lateinit var fallRadarPicAdapter: FallRadarPicAdapter

    /**
     * Taken from whichever of the two hosts is attached, and null under any other host; cached
     * after the first read.
     */
    private val imei: String? by lazy {
        when (val activity = supportActivity) {
            is MedDeviceInfoActivity ->
                activity.imei
            is MedDeviceBindActivity ->
                activity.imei
            else ->
                null
        }
    }

    /**
     * Creates both adapters, so it must run before bindEvent and doExtra touch the lateinit
     * fields.
     */
    override fun initialize() {
        setAppBarTitle("定装点位")
        cityPickerView.init(supportActivity)
        //配置
        val conf: CityConfig = CityConfig.Builder().build()
        cityPickerView.setConfig(conf)

        fallRadarEditAdapter = FallRadarEditAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.fallRadarLocationRecyclerView).apply {
            adapter = fallRadarEditAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.fallRadarLocationRecyclerView).addPaddingItemDecoration()

        // No fragment is passed, so its images are loaded through the activity context.
        fallRadarPicAdapter = FallRadarPicAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.fallRadarPicRecyclerView).apply {
            adapter = fallRadarPicAdapter
        }

    }

    /**
     * Relies on the adapters assigned in initialize.
     */
    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        cityPickerView.setOnCityItemClickListener(object : OnCityItemClickListener() {
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                LogKit.d(javaClass.simpleName, province?.id.toString())
                LogKit.d(javaClass.simpleName, city?.id.toString())
                LogKit.d(javaClass.simpleName, district?.id.toString())
                // Each code is set separately, so a null bean or a non-numeric id leaves only that
                // code at its previous value; an id of "440300" becomes 440300.
                runCatching { provinceCode = province!!.id.toInt() }
                runCatching { cityCode = city!!.id.toInt() }
                runCatching { areaCode = district!!.id.toInt() }
                //省份
                fallRadarEditAdapter.getItem(0).address = "${province?.name}${city?.name}${district?.name}"
                fallRadarEditAdapter.notifyItemChanged(0)
            }
        })
        // Only row 0 opens the picker; the other rows are edited in place through their EditText.
        fallRadarEditAdapter.setOnItemClickBlock { _, position, _ ->
            if (position == 0) {
                cityPickerView.showCityPicker()
            }
        }
        //图片附件操作
        fallRadarPicAdapter.setOnItemClickBlock { _, position, _ ->
            val attachment = fallRadarPicAdapter.getItem(position)
            // Only the trailing add tile starts selectPhoto; a tap on a real picture does nothing
            // here, and deleting is handled inside the adapter.
            if (attachment.isFake) {
                selectPhoto()
            }
        }

        requireView().findViewById<MaterialButton>(R.id.save).setOnClickListener {
            // The dialog is shown when the task launches and dismissed in the final block, whether
            // the task succeeds or not.
            runTask(routineBlock = {
                // Picked pictures are uploaded first; their storage URLs are sent, not the local URIs.
                uploadFallRadarPictures()
            }, eventLaunch = {
                showProgressDialog(R.string.loading)
            }) {
                dismissProgressDialog()
            }
        }
    }


    /**
     * Row order is fixed by initAddressInfo: 1 detailed address, 2 small area, 3 building, 4
     * floor, 5 installation point name, 6 remark. The rows hold whatever the user typed, since the
     * edit adapter writes into them.
     */
    internal suspend fun modifyAddress(urls: String) {
        postRequest(
            "/ys-device/update", hashMapOf(
                "address" to fallRadarEditAdapter.getItem(1).address,
                "area" to areaCode,
                "building" to fallRadarEditAdapter.getItem(3).address,
                "city" to cityCode,
                "floor" to fallRadarEditAdapter.getItem(4).address,
                "imei" to imei,
                "installationPointName" to fallRadarEditAdapter.getItem(5).address,
                "province" to provinceCode,
                "remark" to fallRadarEditAdapter.getItem(6).address,
                "smallArea" to fallRadarEditAdapter.getItem(2).address,
                "type" to deviceType,
                "urls" to urls,
            ), true, false, CacheMode.ONLY_NETWORK
        ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
        // Reached only if the request did not throw, so a failed update leaves the fragment open.
        showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)

        // Reports success to the fragment that opened this one, then closes it.
        setFragmentResult(Activity.RESULT_OK, null)
        pop()
    }

    /**
     * Posts the same fields as modifyAddress plus a device name and the current user's uid.
     */
    internal suspend fun bindDevice(urls: String) {
        postRequest(
            "/ys-device/add", hashMapOf(
                "deviceName" to if (deviceType == 3) "睡眠体征雷达" else "跌倒雷达",
                "address" to fallRadarEditAdapter.getItem(1).address,
                "area" to areaCode,
                "building" to fallRadarEditAdapter.getItem(3).address,
                "city" to cityCode,
                "floor" to fallRadarEditAdapter.getItem(4).address,
                "imei" to imei,
                "installationPointName" to fallRadarEditAdapter.getItem(5).address,
                "province" to provinceCode,
                "remark" to fallRadarEditAdapter.getItem(6).address,
                "smallArea" to fallRadarEditAdapter.getItem(2).address,
                "type" to deviceType,
                "urls" to urls,
                "uid" to UserConfigMMKV.user?.uid,
            ), true, false, CacheMode.ONLY_NETWORK
        ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
        showIconToast(R.string.med_cmd_send_success, R.drawable.ic_done)

        // The new info screen gets the type as arg1 and the IMEI as arg2, and the bind flow is
        // finished so back does not return to it.
        startActivity(Intent(supportActivity, MedDeviceInfoActivity::class.java).apply {
            putExtra("arg1", deviceType as Serializable?)
            putExtra("arg2", imei)
        })
        supportActivity.finish()
    }

    /**
     * The bind host gets a fresh form built from the location. Any other host is expected to be
     * MedDeviceInfoActivity, whose loaded device is shown.
     */
    override fun doExtra() {
        if (supportActivity is MedDeviceBindActivity) {
            // Both callbacks run the same load, so the blank form is built whichever one
            // showPermissionGuide invokes; only the location fill depends on access.
            showPermissionGuide(R.string.request_location_permission_for_radar,
                arrayListOf(Manifest.permission.ACCESS_FINE_LOCATION),
                {
                    runTask(routineBlock = {
                        initAddressInfo()
                    }, eventLaunch = {
                        showProgressDialog(R.string.loading)
                    }) {
                        dismissProgressDialog()
                    }
                },
                {
                    runTask(routineBlock = {
                        initAddressInfo()
                    }, eventLaunch = {
                        showProgressDialog(R.string.loading)
                    }) {
                        dismissProgressDialog()
                    }
                })
            return
        }

        runTask(routineBlock = {
            showAddressInfo()
        }, eventLaunch = {
            showProgressDialog(R.string.loading)
        }) {
            dismissProgressDialog()
        }
    }

    /**
     * Builds the seven empty rows; rows 0, 1 and 5 are marked required. It then tries to prefill
     * the region and the detailed address from the current location.
     */
    internal suspend fun initAddressInfo() {
        val addressList: MutableList<FallRadarAddress> = mutableListOf(FallRadarAddress("请选择省市区", null, true),
            FallRadarAddress("详细地址", null, true),
            FallRadarAddress("小区", null),
            FallRadarAddress("建筑物", null),
            FallRadarAddress("楼层", null),
            FallRadarAddress("安装地点名称", null, true),
            FallRadarAddress("备注", null))

        // Set before the GPS and location checks, so the user always gets an empty form even when
        // prefilling stops early.
        fallRadarEditAdapter.setData(addressList)

        if (!supportActivity.isGpsOpen()) {
            showErrorToast(R.string.gps_not_enable)
            return
        }

        val location = supportActivity.getCurrentLocation()
        // A non-zero error code leaves the form empty and the codes unchanged.
        if (location.errorCode != 0) {
            return
        }
        // Rows 0 and 1 are replaced in the local list and then refreshed, which relies on the
        // adapter showing this same list.
        addressList[0] = FallRadarAddress("请选择省市区", "${location.province}${location.city}${location.district}", true)
        addressList[1] = FallRadarAddress("详细地址", location.description, true)

        fallRadarEditAdapter.notifyItemChanged(0)
        fallRadarEditAdapter.notifyItemChanged(1)

        // Region codes: the city lookup gives province and city, the district lookup gives the area
        runCatching {
            // A failed lookup is swallowed. If the district lookup fails after the city lookup
            // succeeded, province and city are set and area keeps its old value.
            val cityInfo = getRequest(
                "/region/by/city/name/", hashMapOf(
                    "cityName" to location.city
                ), true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(ResultBodyDataParser<CityInfo>(typeOf<CityInfo>().javaType)).await()
            // The city record's parent is its province, so one response gives two codes.
            provinceCode = cityInfo.parentId
            cityCode = cityInfo.id
            // The district name is sent to the same endpoint, and its id is used as the area code.
            areaCode = getRequest(
                "/region/by/city/name/", hashMapOf(
                    "cityName" to location.district
                ), true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(ResultBodyDataParser<CityInfo>(typeOf<CityInfo>().javaType)).await().id
        }


    }

    /**
     * Assumes the host is MedDeviceInfoActivity; doExtra only calls this for other hosts.
     */
    private fun showAddressInfo() {
        val infoActivity = supportActivity as MedDeviceInfoActivity

        // Sleep radar data wins when present, and each value falls back to the fall radar
        // separately.
        val addressList: List<FallRadarAddress>? =
            infoActivity.sleepRadarDevice?.sleepRadarAddressList ?: infoActivity.fallRadarDevice?.fallRadarAddressList
        val urls = infoActivity.sleepRadarDevice?.urls ?: infoActivity.fallRadarDevice?.urls
        val address = infoActivity.sleepRadarDevice?.deviceAddress ?: infoActivity.fallRadarDevice?.deviceAddress
        fallRadarEditAdapter.setData(addressList)
        // The stored urls are comma-joined; "a,,b" becomes two real attachments, and empty pieces
        // are dropped. A null urls passes null to setData.
        fallRadarPicAdapter.setData(urls?.split(",")?.filter { it.isNotEmpty() }?.map { FeedbackAttachment(false, it) }?.toMutableList())
        // A missing address resets all three codes to 0.
        areaCode = address?.area ?: 0
        cityCode = address?.city ?: 0
        provinceCode = address?.province ?: 0
    }




    override fun onImagePick(uri: Uri?) {
        uri ?: return
        // The picked URI string is stored as the object key until save uploads it. It is added to
        // the collection, so it appears before the add tile.
        fallRadarPicAdapter.addData(FeedbackAttachment(false, uri.toString()))
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_fall_radar_location
    }

    companion object {

        /**
         * Shows one row per address entry. Row 0 shows its text read-only, and every other row is
         * an EditText that writes back into its entity.
         */
        class FallRadarEditAdapter(context: Context) : ListAdapter<FallRadarAddress>(context, null) {

            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_fall_radar_location
            }

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: FallRadarAddress) {
                holder.containerView.findViewById<TextView>(R.id.inputTitle).text = entity.title
                // The EditText and TextView swap visibility so that only row 0 shows the plain
                // address.
                holder.containerView.findViewById<EditText>(R.id.frLocationEdit).visibility = if (position != 0) View.VISIBLE else View.GONE
                holder.containerView.findViewById<TextView>(R.id.frAddress).visibility = if (position != 0) View.GONE else View.VISIBLE
                holder.containerView.findViewById<TextView>(R.id.frAddress).text = entity.address



                holder.containerView.findViewById<EditText>(R.id.frLocationEdit).setTextColor(ResKit.forAttrColor(context, R.attr.text_1))
                // The watcher of the row this view showed before is removed first, so setText does
                // not write into that row's entity.
                (holder.containerView.findViewById<EditText>(R.id.frLocationEdit).tag as? TextWatcher)?.let(holder.containerView.findViewById<EditText>(R.id.frLocationEdit)::removeTextChangedListener)
                holder.containerView.findViewById<EditText>(R.id.frLocationEdit).setText(entity.address)
                // The new watcher is stored in the tag so the next bind of this view can remove
                // it; each edit replaces entity.address, and an empty field is stored as an empty
                // string.
                holder.containerView.findViewById<EditText>(R.id.frLocationEdit).tag = holder.containerView.findViewById<EditText>(R.id.frLocationEdit).doAfterTextChanged {
                    entity.address = it?.toString()
                }

                // The required marker follows isMust, which is true for the region, detailed
                // address and installation point rows.
                holder.containerView.findViewById<TextView>(R.id.mustLabel).visibility = if (entity.isMust) View.VISIBLE else View.GONE
            }
        }

        /**
         * Lists picked or stored pictures followed by one add tile. When fragment is given, images
         * load through it instead of the context.
         */
        class FallRadarPicAdapter(context: Context, private val fragment: Fragment? = null) : ListAdapter<FeedbackAttachment>(context, null) {
            /**
             * The add tile; it is never stored in the collection.
             */
            private val placeHolder = FeedbackAttachment(true)

            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_feedback_attachment
            }

            /**
             * One extra slot for the add tile: two pictures give a count of 3.
             */
            override fun getItemCount(): Int {
                return super.getItemCount() + 1
            }

            /**
             * Positions past the collection return the add tile, so with two pictures position 2
             * is the add tile.
             */
            override fun getItem(position: Int): FeedbackAttachment {
                return collection?.getOrNull(position) ?: placeHolder
            }

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: FeedbackAttachment) {
                if (entity.isFake) {
                    holder.containerView.findViewById<ImageView>(R.id.delAttachment).gone()
                    holder.containerView.findViewById<ShapeableImageView>(R.id.attachmentImage).setImageResource(R.mipmap.ic_add_attachment)
                } else {
                    holder.containerView.findViewById<ImageView>(R.id.delAttachment).visible()
                    // The object key is either a stored URL or a picked URI string, and both are
                    // passed to the loader as they are.
                    val requestManager = if (fragment == null) ImageKit.with(context) else ImageKit.with(fragment)
                    requestManager.load(entity.objectKey.orEmpty()).into(holder.containerView.findViewById<ShapeableImageView>(R.id.attachmentImage))
                }
                // Removes the entity from the collection and redraws the whole list; the delete
                // icon is hidden on the add tile.
                holder.containerView.findViewById<ImageView>(R.id.delAttachment).setOnClickListener {
                    collection?.remove(entity)
                    notifyDataSetChanged()
                }
            }
        }
    }
}
