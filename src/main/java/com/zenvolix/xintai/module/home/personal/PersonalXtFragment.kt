/*
 * Builds the personal tab of the home screen: a user header, a VIP and doctor card, the watch
 * connection icons, an unread-notification badge and a list of function entrances. initialize
 * creates the entrance adapter and observes the host activity's VIP LiveData. bindEvent wires the
 * click handlers and the device-connection state. doExtra observes the stored user, starts the
 * first network refreshes and then sets isLoaded, so onResume only refreshes after that first
 * load. Network work runs on lifecycleScope through runTask and writes results straight into views
 * found with requireView. adapter is lateinit and is set in initialize, so bindEvent and
 * getHuaweiAuthStatus need initialize to have run first.
 */
package com.zenvolix.xintai.module.home.personal

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.BindDoctorDialogFragment
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.common.SharePanelDialogFragment
import com.zenvolix.xintai.entity.Entrance
import com.zenvolix.xintai.entity.HealthKitAuthStatus
import com.zenvolix.xintai.entity.VipInfoEntity
import com.zenvolix.xintai.event.RefreshMembershipStatus
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.mmkv.AppConfigMMKV
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.clinicalHis.CaseHistoryActivity
import com.zenvolix.xintai.module.connect.BaseService
import com.zenvolix.xintai.module.connect.DeviceScanQRCodeActivity
import com.zenvolix.xintai.module.connect.MyDeviceActivity
import com.zenvolix.xintai.module.h5.ShowRechargeActivity
import com.zenvolix.xintai.module.h5.ShowWebActivity
import com.zenvolix.xintai.module.home.HomeXtActivity
import com.zenvolix.xintai.module.home.personal.healthDoc.HealthDocumentActivity
import com.zenvolix.xintai.module.launch.SplashScreenActivity
import com.zenvolix.xintai.module.privacy.PrivacyPermissionActivity
import com.zenvolix.xintai.module.relative.RelativesManagerActivity
import com.zenvolix.xintai.module.report.HealthReportActivity
import com.zenvolix.xintai.module.settings.SettingsActivity
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.ServiceFloatBtn
import com.zenvolix.xintai.tools.forColor
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.tools.newAlertDialog
import com.zenvolix.xintai.tools.showErrorToast
import com.zenvolix.xintai.tools.showIconToast
import com.zenvolix.xintai.view.AvatarView
import com.google.android.material.imageview.ShapeableImageView
import com.jstudio.jkit.LogKit
import com.jstudio.jkit.StringKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.gone
import com.jstudio.jkit.invisible
import com.jstudio.jkit.isNullOrZero
import com.jstudio.jkit.visible
import com.ys.health.wxapi.WeChatHelper
import java.util.Locale
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import org.greenrobot.eventbus.EventBus
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

/**
 * The opt-in is for typeOf<T>().javaType, which the request parsers below use to pass the full
 * generic type to ResultBodyDataParser.
 */
@OptIn(ExperimentalStdlibApi::class)
class PersonalXtFragment : CommonFragment() {

    companion object {
        /**
         * Renders each Entrance as an icon, a name and a description; name and icon are resource
         * ids, while desc is plain text that can be changed after creation.
         */
        class EntranceAdapter(
            context: Context,
            collection: List<Entrance>?,
        ) : ListAdapter<Entrance>(context, collection) {

            override fun setViewLayout(type: Int): Int = R.layout.item_rv_function_entrance

            /**
             * Every entrance gets its icon and name directly; only the health-data sync entrance
             * gets a colored description, all others show desc unstyled.
             */
            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Entrance) {
                holder.containerView.findViewById<ImageView>(R.id.entranceIcon)
                    .setImageResource(entity.icon)
                holder.containerView.findViewById<TextView>(R.id.entranceName)
                    .setText(entity.name)
                // Entrances are identified by their name string resource id, not by position or by
                // the numeric id passed to Entrance, so the same test works wherever the item sits
                // in the list.
                if (entity.name != R.string.huawei_sport_health_data_sync) {
                    holder.containerView.findViewById<TextView>(R.id.entranceDesc).text =
                        entity.desc
                } else {
                    // The color is chosen by comparing the localized desc text, so desc must be
                    // exactly one of these strings for a match: the unauthorized text gives
                    // text_4, the limited text gives label_4, and anything else, including the
                    // authorized text or an empty desc, gives label_normal.
                    val color = if (entity.desc == forString(R.string.unauthorized)) {
                        R.color.text_4
                    } else if (entity.desc == forString(R.string.be_authorized_limited)) {
                        R.color.label_4
                    } else {
                        R.color.label_normal
                    }

                    holder.containerView.findViewById<TextView>(R.id.entranceDesc).let {
                        // The span start is builder.length read before the append (0) and the end
                        // is the length after appending desc, so the color covers the whole
                        // description; for an empty desc both ends are 0.
                        it.text = SpannedString(SpannableStringBuilder().also { builder ->
                            builder.setSpan(
                                ForegroundColorSpan(forColor(color)),
                                builder.length,
                                builder.append(entity.desc).length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        })
                    }
                }
            }
        }
    }

    /**
     * Set only at the end of doExtra; it keeps onResume from starting requests before the first
     * load has run.
     */
    private var isLoaded = false

    /**
     * Shared by initialize, the click block in bindEvent and getHuaweiAuthStatus, which rewrites
     * the sync entrance's desc in place.
     */
    private lateinit var adapter: EntranceAdapter

    override fun initialize() {
        // In the preview build the whole function section is hidden, but the adapter below is
        // still created and attached.
        if (SplashScreenActivity.isPreviewingVersion()) {
            requireView().findViewById<LinearLayout>(R.id.functionLayout).gone()
        }

        adapter = EntranceAdapter(supportActivity, initEntrance())
        requireView().findViewById<RecyclerView>(R.id.entranceList).adapter = adapter
        (supportActivity as? HomeXtActivity)?.liveMyVipInfo?.observe(this) { vipInfo ->
            if (vipInfo != null && vipInfo.vipState == 1) {
                // vipState 1 shows the active VIP icon; 2, any other value and a null vipInfo all
                // fall through to the same inactive badge.
                requireView().findViewById<ImageView>(R.id.vipIcon)
                    .setImageResource(R.mipmap.ic_vip_icon)
            } else if (vipInfo?.vipState == 2) {
                requireView().findViewById<ImageView>(R.id.vipIcon)
                    .setImageResource(R.mipmap.ic_vip_badge_inactive)
            } else {
                requireView().findViewById<ImageView>(R.id.vipIcon)
                    .setImageResource(R.mipmap.ic_vip_badge_inactive)
            }

            // The effective date is formatted as yyyy.MM.dd; when it is null, expiredDateStr stays
            // empty and an edition line reads like "edition : " with nothing after the colon.
            val effectiveDate: String = vipInfo?.effectiveDate?.let {
                TimeKit.toPatternString(it, "yyyy.MM.dd")
            } ?: ""
            val expiredDateStr = if (effectiveDate.isNotEmpty()) {
                String.format(Locale.getDefault(), forString(R.string.expire_at), effectiveDate)
            } else ""

            // This when is a statement without an else, so a vipType outside 1, 2, 3 and null
            // leaves the previous text in place; null means no VIP and shows the subscribe prompt
            // instead.
            when (vipInfo?.vipType) {
                1 -> {
                    requireView().findViewById<TextView>(R.id.vipExpiredDate).text =
                        "${forString(R.string.family_edition)} : $expiredDateStr"
                }

                2 -> {
                    requireView().findViewById<TextView>(R.id.vipExpiredDate).text =
                        "${forString(R.string.majordomo_edition)} : $expiredDateStr"
                }

                3 -> {
                    requireView().findViewById<TextView>(R.id.vipExpiredDate).text =
                        "${forString(R.string.expert_edition)} : $expiredDateStr"
                }

                null -> {
                    requireView().findViewById<TextView>(R.id.vipExpiredDate)
                        .setText(R.string.sub_vip_to_health_right)
                }
            }

            // The doctor counts as shown only when it is bound and has a non-empty name, the same
            // test onDoctorLayoutClick uses, so the card and the click action stay consistent.
            if (vipInfo != null && vipInfo.hasBindDoctor && !vipInfo.doctorName.isNullOrEmpty()) {
                ImageKit.loadOssUrl(ImageKit.with(this), vipInfo.realDoctorAvatar)
                    .error(R.mipmap.ic_def_doctor)
                    .placeholder(R.mipmap.ic_def_doctor)
                    .into(requireView().findViewById<ShapeableImageView>(R.id.doctorAvatar))
                requireView().findViewById<TextView>(R.id.doctorName).text = vipInfo.doctorName
            } else {
                requireView().findViewById<ShapeableImageView>(R.id.doctorAvatar)
                    .setImageResource(R.drawable.ic_doctor)
                requireView().findViewById<TextView>(R.id.doctorName).setText(R.string.bind_manager)
            }

        }

    }

    override fun bindEvent() {
        // The avatar and the whole header layout both open the same detail screen.
        requireView().findViewById<AvatarView>(R.id.personalAvatar).setOnClickListener {
            startActivity(Intent(supportActivity, PersonalDetailActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.personalLayout).setOnClickListener {
            startActivity(Intent(supportActivity, PersonalDetailActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.knowMoreAboutVip).setOnClickListener {
            ShowRechargeActivity.showVipCenter(supportActivity)
        }
        requireView().findViewById<ConstraintLayout>(R.id.healthReportLayout).setOnClickListener {
            // Without a stored user or uid the click does nothing.
            UserConfigMMKV.getUser()?.uid?.let { uid ->
                HealthReportActivity.loadReport(
                    supportActivity, uid
                )
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.healthDocLayout).setOnClickListener {
            startActivity(Intent(supportActivity, HealthDocumentActivity::class.java))
        }

        requireView().findViewById<ConstraintLayout>(R.id.familyHealthReport).setOnClickListener {
            ShowWebActivity.showFamilyHealth(supportActivity)
        }

        requireView().findViewById<ImageView>(R.id.notificationCenter).setOnClickListener {
            startActivity(Intent(supportActivity, NotificationCenterActivity::class.java))
        }

        requireView().findViewById<ImageView>(R.id.service).setOnClickListener {
            WeChatHelper.toMedHandService()
        }
        requireView().findViewById<LinearLayout>(R.id.myDeviceLayout)
            .setOnClickListener {
                startActivity(Intent(supportActivity, MyDeviceActivity::class.java))
            }
        requireView().findViewById<LinearLayout>(R.id.myFamilyLayout)
            .setOnClickListener {
                RelativesManagerActivity.showList(supportActivity)
            }
        requireView().findViewById<LinearLayout>(R.id.doctorLayout)
            .setOnClickListener {
                // Uses the latest VIP value at click time; if the host is not HomeXtActivity or no
                // value has arrived yet, the click is ignored.
                val vipInfo =
                    (supportActivity as? HomeXtActivity)?.liveMyVipInfo?.value ?: return@setOnClickListener
                onDoctorLayoutClick(vipInfo)
            }
        // Dispatch is by name resource id; the list from initEntrance holds only some of these
        // names, and any other name falls into the empty else branch.
        adapter.setOnItemClickBlock { _: View, pos: Int, _: Long ->
            when (adapter.getItem(pos).name) {
                R.string.privacy_permission -> {
                    startActivity(Intent(supportActivity, PrivacyPermissionActivity::class.java))
                }

                R.string.huawei_sport_health_data_sync -> {
                    startActivity(
                        Intent(
                            supportActivity,
                            HuaweiHealthKitAuthActivity::class.java
                        )
                    )
                }

                R.string.setting -> {
                    SettingsActivity.openDefaultSettings(supportActivity)
                }

                R.string.about_us -> {
                    startActivity(Intent(supportActivity, AboutUsActivity::class.java))
                }

                R.string.help_center -> {
                    ShowWebActivity.showHelpCenter(supportActivity)
                }

                R.string.feedback -> {
                    ShowWebActivity.showFeedback(supportActivity)
                }

                R.string.share -> {
                    shareApp()
                }

                R.string.health_share -> {
                    WeChatHelper.toMedHealthShare()
                }

                R.string.case_history -> {
                    startActivity(Intent(supportActivity, CaseHistoryActivity::class.java))
                }

                else -> {}
            }
        }

        // The current state is applied at once and then observed; LiveData also delivers its
        // latest value to a new active observer, so setWatchStatus may run twice with the same
        // value, which only sets the same images again.
        BaseService.liveConnectingDeviceState.value?.let {
            setWatchStatus(it)
        }
        BaseService.liveConnectingDeviceState.observe(this) {
            setWatchStatus(it)
        }
    }

    override fun doExtra() {
        // The floating service button is hidden here and again in onSupportVisible each time the
        // tab becomes visible.
        ServiceFloatBtn.hide()
        UserConfigMMKV.liveUser.observe(this) { user ->
            if (user != null) {
                requireView().findViewById<AvatarView>(R.id.personalAvatar)
                    .auto(user)
                requireView().findViewById<TextView>(R.id.personalUserName).text = user.nickName
                val gender = user.genderStr
                // Age text is left empty when age is null or zero, otherwise it is the number plus
                // the localized unit, e.g. 30 gives "30 " followed by that unit; gender and age
                // are then joined with " · ".
                val age = if (user.age.isNullOrZero()) "" else "${user.age} ${forString(R.string.year_old)}"
                requireView().findViewById<TextView>(R.id.personalInfo).text =
                    StringKit.combineString(" · ", gender, age)
            } else {
                requireView().findViewById<AvatarView>(R.id.personalAvatar)
                    .setImageResource(R.mipmap.img_default_avatar)
                requireView().findViewById<TextView>(R.id.personalUserName)
                    .setText(R.string.to_login)
                requireView().findViewById<TextView>(R.id.personalInfo).text = ""
            }
        }
        // The first refresh runs here, and isLoaded is set only afterwards, so the onResume that
        // follows the first load repeats these requests.
        getNotificationCount()
        getHuaweiAuthStatus()
        isLoaded = true
    }

    /**
     * Opens the share panel with the localized title and body and a fixed share page address.
     */
    private fun shareApp() {
        val title = forString(R.string.is_your_health_bodyguard)
        val content = forString(R.string.share_app_content)
        SharePanelDialogFragment.showShare(
            parentFragmentManager,
            title,
            content,
            "https://share-page.example/app.html"
        )
    }

    /**
     * A hidden tab gets no onResume when it is switched back in, so the counts and authorization
     * status are refreshed here when it becomes shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getNotificationCount()
            getHuaweiAuthStatus()
            getServiceUnreadMsg()
        }
    }

    override fun onResume() {
        super.onResume()
        // Before doExtra has run, isLoaded is false and onResume does nothing, which avoids
        // requests before the views and adapter are ready.
        if (isLoaded) {
            getNotificationCount()
            getHuaweiAuthStatus()
            getServiceUnreadMsg()
        }
    }

    /**
     * Each time the tab becomes visible it hides the floating button and sets this screen's status
     * bar color on the host.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        ServiceFloatBtn.hide()
        (supportActivity as? HomeXtActivity)?.setStatusBarColor(R.attr.windowBg_2)
    }

    /**
     * Any status other than 139 shows the disconnected watch icon and status image.
     */
    private fun setWatchStatus(status: Int) {
        LogKit.i(javaClass.simpleName, "status:$status")
        // 139: device connected
        if (status == 139) {
            requireView().findViewById<ImageView>(R.id.watchIcon)
                .setImageResource(R.mipmap.ic_mine_phone_connect_yes)
            requireView().findViewById<ImageView>(R.id.watchStatus)
                .setImageResource(R.mipmap.ic_mine_status_yes)
        } else {
            requireView().findViewById<ImageView>(R.id.watchIcon)
                .setImageResource(R.drawable.ic_watch)
            requireView().findViewById<ImageView>(R.id.watchStatus)
                .setImageResource(R.mipmap.ic_mine_status_no)
        }
    }

    /**
     * Quietly returns when there is no logged-in user or uid. tryAwait gives null when the request
     * fails, which hides the badge just as a zero count does. For example, 42 shows "42" and 150
     * shows "99+"; invisible keeps the badge's space in the layout.
     */
    private fun getNotificationCount() {
        runTask(lifecycleScope) {
            val user = UserConfigMMKV.getUser() ?: kotlin.run { return@runTask }
            val uid = user.uid ?: kotlin.run { return@runTask }
            val url = "/sys/message/app/user/count/unread/message"
            val params = hashMapOf<String, Any>("uid" to uid)
            val cnt = getRequest(url, params)
                .toParser(ResultBodyDataParser<Int>(typeOf<Int>().javaType))
                .tryAwait()
            if (cnt.isNullOrZero()) {
                requireView().findViewById<TextView>(R.id.notificationCount).invisible()
            } else {
                requireView().findViewById<TextView>(R.id.notificationCount).let {
                    it.text = if (cnt!! >= 100) "99+" else cnt.toString()
                    it.visible()
                }
            }
        }
    }

    private fun getServiceUnreadMsg() {
    }

    /**
     * Maps the server authorization status to the sync entrance's description: 1 means fully
     * authorized, 6 or 7 means limited, and every other status means unauthorized. A failed
     * request gives null and an empty description, which fillContent draws in label_normal.
     */
    private fun getHuaweiAuthStatus() {
        runTask(lifecycleScope) {
            val user = UserConfigMMKV.getUser() ?: kotlin.run { return@runTask }
            val uid = user.uid ?: kotlin.run { return@runTask }
            val url = "/huawei-healthKit/getAuthorizeStatusV2"
            val params = hashMapOf<String, Any>("uid" to uid)
            val authStatus = getRequest(url, params)
                .toParser(ResultBodyDataParser<HealthKitAuthStatus>(typeOf<HealthKitAuthStatus>().javaType))
                .tryAwait()
            val desc = if (authStatus == null) {
                ""
            } else {
                if (authStatus.status == 1) {
                    // Remembering a successful result is what lets a later unauthorized status be
                    // treated as an expiry.
                    AppConfigMMKV.lastAuthorizeHealthKitResult = true
                    forString(R.string.be_authorized)
                } else if (authStatus.status == 6 || authStatus.status == 7) {
                    AppConfigMMKV.lastAuthorizeHealthKitResult = true
                    forString(R.string.be_authorized_limited)
                } else {
                    // 如果记录下最后一次的授权结果为成功，那么说明授权到期，弹出提示
                    if (AppConfigMMKV.lastAuthorizeHealthKitResult) {
                        this@PersonalXtFragment.newAlertDialog(
                            R.string.hk_authorization_expired,
                            {
                                startActivity(
                                    Intent(
                                        supportActivity,
                                        HuaweiHealthKitAuthActivity::class.java
                                    )
                                )
                            },
                            null,
                            R.string.to_authorized,
                            R.string.handle_later
                        )
                        // The flag is cleared right after the dialog is shown, so later refreshes
                        // in onResume or onHiddenChanged do not show it again until a new
                        // successful result sets the flag once more.
                        AppConfigMMKV.lastAuthorizeHealthKitResult = false
                    }
                    forString(R.string.unauthorized)
                }
            }

            // The matching Entrance is changed in place and only its row is notified, so
            // fillContent runs again for it and picks the color that matches the new text.
            adapter.collection?.find { it.name == R.string.huawei_sport_health_data_sync }
                ?.let { entrance ->
                    val index = adapter.collection?.indexOf(entrance)
                    if (index != null) {
                        adapter.getItem(index).desc = desc
                        adapter.notifyItemChanged(index)
                    }
                }
        }
    }

    /**
     * The layout whose views every requireView lookup in this class expects.
     */
    override fun setViewLayout(): Int = R.layout.fragment_xt_personal

    /**
     * A bound doctor opens the bind-doctor dialog with the current VIP info; otherwise a selector
     * offers either scanning a QR code or binding the default doctor.
     */
    private fun onDoctorLayoutClick(vipInfo: VipInfoEntity) {
        if (vipInfo.hasBindDoctor && !vipInfo.doctorName.isNullOrEmpty()) {
            BindDoctorDialogFragment.show(parentFragmentManager) {
                it.vipInfo = vipInfo
            }
        } else {
            // The dialog is created through its no-argument constructor and shown without a tag;
            // its two callbacks must be set before show, since they are what the selector calls.
            val selector = ChooseBindingMgrTypeDialog::class.java.newInstance()
            selector.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
            selector.scanBlock = {
                DeviceScanQRCodeActivity.scanAndBindDoctor(supportActivity)
            }
            selector.defMgrBlock = {
                bindDefaultDoctor()
            }
            selector.show(parentFragmentManager, null)
        }
    }

    /**
     * The progress dialog brackets the request through runTask's before and after hooks. Unlike
     * the refresh methods this uses await rather than tryAwait, so a failed request does not reach
     * the toasts or the event post below. Without a uid it returns early.
     */
    private fun bindDefaultDoctor() {
        runTask(this,
            {
                val uid = UserConfigMMKV.getUser()?.uid ?: return@runTask
                val params = hashMapOf<String, Any>("uid" to uid)
                val success = getRequest(
                    "/doctor/bind",
                    params,
                    true,
                    false,
                    CacheMode.ONLY_NETWORK
                ).toParser(ResultBodyDataParser<Boolean>(typeOf<Boolean>().javaType)).await()
                if (success) showIconToast(R.string.bind_doctor_success, R.drawable.ic_done)
                else showErrorToast(R.string.bind_doctor_failed)
                // Posted after a true or false result alike, so membership data elsewhere reloads
                // and, through the VIP LiveData, the doctor card here updates.
                EventBus.getDefault().post(RefreshMembershipStatus())
            },
            onWhenRequestBefore = {
                showProgressDialog(R.string.operating)
            },
            onWhenRequestAfter = {
                dismissProgressDialog()
            })
    }

    /**
     * The uid goes into the request path rather than into params, which stays empty; a false
     * result shows no toast but still posts the refresh event.
     */
    private fun cancelBindingDoctor() {
        runTask(this,
            {
                val params = hashMapOf<String, Any>()
                val uid = UserConfigMMKV.getUser()?.uid ?: return@runTask
                val success = postRequest(
                    "/doctor/cancel/bind/$uid",
                    params,
                    true,
                    false,
                    CacheMode.ONLY_NETWORK
                ).toParser(ResultBodyDataParser<Boolean>(typeOf<Boolean>().javaType)).await()
                if (success) ToastKit.show(R.string.unbind_success)
                EventBus.getDefault().post(RefreshMembershipStatus())
            },
            onWhenRequestBefore = {
                showProgressDialog(R.string.operating)
            },
            onWhenRequestAfter = {
                dismissProgressDialog()
            })
    }

    /**
     * Every entrance starts with an empty description; the list order is the display order, and
     * the first number in each Entrance is not used by the click dispatch.
     */
    private fun initEntrance(): List<Entrance> = arrayListOf(
        Entrance(8, R.string.privacy_permission, R.drawable.ic_privacy_permission, ""),
        Entrance(3, R.string.health_share, R.drawable.ic_share, ""),
        Entrance(9, R.string.case_history, R.drawable.ic_special_attention, ""),
        Entrance(5, R.string.help_center, R.drawable.ic_help, ""),
        Entrance(6, R.string.about_us, R.drawable.ic_about_us, ""),
        Entrance(7, R.string.setting, R.drawable.ic_settings, ""),
    )
}
