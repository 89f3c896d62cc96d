/*
 * Shows the user's bound doctor and that doctor's team in a frameless dialog, and lets the user
 * unbind the doctor. The companion's show creates the fragment and runs the caller's action before
 * showing it, so the caller can preset vipInfo. doExtra uses that preset info, or fetches it when
 * none was given, and fills the header views and the team list. The adapter is created in
 * initialize, so initialize must run before doExtra. Unbinding is confirmed in an alert first,
 * then posted to the server. Afterwards a RefreshMembershipStatus event is broadcast and the
 * dialog closes.
 */
package com.zenvolix.xintai.common

import android.content.Context
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.TextView
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zenvolix.xintai.R
import com.zenvolix.xintai.entity.DoctorTeam
import com.zenvolix.xintai.entity.VipInfoEntity
import com.zenvolix.xintai.event.RefreshMembershipStatus
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.network.Api
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.tools.newAlertDialog
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import kotlin.reflect.typeOf
import kotlin.reflect.jvm.javaType
import kotlinx.android.synthetic.main.dialog_fragment_bind_doctor_info.*
import org.greenrobot.eventbus.EventBus
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class BindDoctorDialogFragment : CommonDialogFragment() {

    private lateinit var doctorTeamAdapter: DoctorTeamAdapter

    /**
     * When this is set before showing, doExtra skips the network request and renders this object
     * as given.
     */
    var vipInfo: VipInfoEntity? = null

    override fun initialize() {
        doctorTeamAdapter = DoctorTeamAdapter(requireContext())
        doctorTeamRecyclerView.adapter =
            doctorTeamAdapter
    }

    override fun bindEvent() {
        close.setOnClickListener {
            dismiss()
        }
        bindAction.setOnClickListener {
            // Clicking does not unbind at once: cancelBindingDoctor is only passed into the
            // confirmation dialog.
            newAlertDialog(
                R.string.confirm_unbind_health_steward,
                { cancelBindingDoctor() },
                buttonLeftStringID = R.string.unbind_doctor,
                buttonRightStringID = R.string.cancel
            )
        }
    }

    override fun doExtra() {
        runTask({
            if (vipInfo == null) {
                // The uid goes both into the URL and into the parameters. CacheMode makes the
                // request fall back to a cached response when the network fails. tryAwait yields
                // null on failure, and then every view below falls back to defaults: the default
                // avatar, the bind text and empty names.
                vipInfo = getRequest(
                    Api.Vip.GET_USER_VIP_INFO + UserConfigMMKV.user?.uid,
                    hashMapOf<String, Any?>("uid" to UserConfigMMKV.user?.uid, "pageNum" to 1, "pageSize" to 50),
                    true,
                    false,
                    CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                ).toParser(ResultBodyDataParser<VipInfoEntity>(typeOf<VipInfoEntity>().javaType))
                    .async(this).tryAwait()
            }
            if (vipInfo?.doctorAvatar.isNullOrEmpty()) {
                doctorAvatar
                    .setImageResource(R.mipmap.img_doctor_default_avatar)
            } else {
                ImageKit.with(requireContext()).load(vipInfo?.doctorAvatar).avatar().into(doctorAvatar)
            }
            // A null hasBindDoctor counts as not bound.
            bindAction.text = if (vipInfo?.hasBindDoctor == true) forString(
                R.string.unbind
            ) else {
                forString(R.string.bind)
            }
            doctorName.text = vipInfo?.doctorName
            doctorSubName.text = vipInfo?.doctorTechnical

            // Hospital and department are joined with a slash only when both are present. For
            // example, "A" and "B" give "A/B", an empty hospital with "B" gives "B", and a null
            // department with "A" gives "A".
            val departmentText = StringBuilder()
            if (vipInfo?.hospitalName.isNullOrEmpty().not()) {
                vipInfo?.hospitalName?.let {
                    departmentText.append(it)
                }
            }
            if (vipInfo?.departmentName != null) {
                if (vipInfo?.hospitalName.isNullOrEmpty().not()) {
                    departmentText.append("/")
                }
                departmentText.append(vipInfo?.departmentName)
            }
            doctorDep.text = departmentText.toString()

            // A missing list becomes empty, which hides the team title. The adapter receives a
            // separate mutable copy.
            val doctorTeamList = vipInfo?.doctorTeamVoList ?: mutableListOf()
            doctorTeamTitle.isVisible =
                doctorTeamList.isNotEmpty()
            doctorTeamAdapter.setData(doctorTeamList.toMutableList())
        }, null, showProgress = {
            showProgressDialog(
                R.string.loading
            )
        }, hideProgress = {
            dismissProgressDialog()
        })
    }

    override fun setViewLayout(): Int = R.layout.dialog_fragment_bind_doctor_info

    private fun cancelBindingDoctor() {
        runTask({
            // With no logged-in user the task returns before any request is sent.
            val userID = UserConfigMMKV.user?.uid ?: return@runTask
            val isUnBindSuccess = postRequest(
                Api.Doctor.UNBIND_DOCTOR + userID,
                hashMapOf<String, Any?>(),
                true,
                false,
                CacheMode.ONLY_NETWORK
            ).toParser(ResultBodyDataParser<Boolean>(typeOf<Boolean>().javaType)).await()
            // The refresh event and dismiss follow whatever the returned Boolean is; only the
            // toast depends on success.
            if (isUnBindSuccess) ToastKit.show(R.string.unbind_success)
            EventBus.getDefault().post(RefreshMembershipStatus())
            dismiss()
        }, null, showProgress = {
            showProgressDialog(R.string.operating)
        }, hideProgress = {
            dismissProgressDialog()
        })
    }

    companion object {
        /**
         * Declared inside the companion, so it holds no reference to the dialog and gets its
         * context only from the constructor.
         */
        class DoctorTeamAdapter(context: Context) : ListAdapter<DoctorTeam>(context, null) {
            override fun setViewLayout(type: Int): Int = R.layout.item_rv_doctor_team

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: DoctorTeam) {
                val itemView = holder.containerView.findViewById<TextView>(R.id.teamDoctorInfo)
                val info = buildSpannedString {
                    inSpans(ForegroundColorSpan(ResKit.forAttrColor(context, R.attr.text_1))) {
                        // Only the name is enlarged and tinted with the theme's text_1 color. For
                        // example, a 13sp item text shows the name at 16sp. The technical title
                        // appended next keeps the default style.
                        inSpans(RelativeSizeSpan(16f / 13f)) {
                            append(entity.userName.orEmpty())
                        }
                    }

                    append(" ${entity.technicalTitle.orEmpty()}")
                    append('\n')

                    // The rule matches the header, except that an empty but non-null department
                    // adds nothing after the slash.
                    if (entity.institutionName.isNullOrEmpty().not()) {
                        append(entity.institutionName)
                    }

                    if (entity.departmentName != null) {
                        if (entity.institutionName.isNullOrEmpty().not()) {
                            append("/")
                        }
                        if (entity.departmentName.isNullOrEmpty().not()) {
                            append(entity.departmentName)
                        }
                    }
                }
                itemView.text = info
            }
        }

        fun show(parentFragmentManager: FragmentManager, action: (BindDoctorDialogFragment) -> Unit) {
            // Creating the instance by reflection requires a no-argument constructor. The action
            // runs before show, so any field it sets is in place before the fragment's lifecycle
            // starts. The fragment is shown without a tag.
            BindDoctorDialogFragment::class.java.newInstance().let {
                it.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                action.invoke(it)
                it.show(parentFragmentManager, null)
            }
        }
    }
}
