/*
 * Shows a health-document hub: a header with the selected family member's avatar, name, gender and
 * age, above a fixed list of four entrances that each open a different screen. initialize creates
 * the adapter and fills it; bindEvent then wires the back button, the family switcher and the list
 * clicks. It also observes UserConfigMMKV.liveSelectedFamilyId so the header is fetched again
 * whenever a family id is delivered. The click handler depends on list positions matching the
 * order in which initialize adds the items.
 */
package com.zenvolix.xintai.module.medHealthDoc

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.MedHDEItem
import com.zenvolix.xintai.entity.User
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.clinicalHis.CaseHistoryActivity
import com.zenvolix.xintai.module.home.personal.healthDoc.HealthDocumentActivity
import com.zenvolix.xintai.module.report.HealthReportActivity
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.google.android.material.imageview.ShapeableImageView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.ys.health.wxapi.WeChatHelper
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import rxhttp.toParser
import rxhttp.tryAwait

class MedHealthDocActivity : CommonActivity() {

    /**
     * Assigned in initialize and read in bindEvent, so bindEvent must run after initialize or the
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var medHDEAdapter: MedHDEAdapter

    override fun initialize() {
        setAppBarTitle(R.string.health_document)
        medHDEAdapter = MedHDEAdapter(this)
        findViewById<RecyclerView>(R.id.rvEntrance).apply {
            adapter = medHDEAdapter
        }
        // The order of these four items fixes positions 0 to 3, which the when block in bindEvent
        // maps to screens; reordering here means updating that mapping too.
        medHDEAdapter.setData(
            mutableListOf(
                MedHDEItem(
                    title = "健康史",
                    subtitle = "记录健康史,就诊时帮助医生确定病因",
                    iconRes = R.mipmap.ic_med_health_his
                ),
                MedHDEItem(
                    title = "就诊记录",
                    subtitle = "随时随地备份管理病历,帮助医生诊断",
                    iconRes = R.mipmap.ic_med_record
                ),
                MedHDEItem(
                    title = "体检报告",
                    subtitle = "全面跟踪个人体检结果,及时发现潜在问题,提供体检报告解读服务",
                    iconRes = R.mipmap.ic_med_report
                ),
                MedHDEItem(
                    title = "健康档案分享",
                    subtitle = "随时随地调阅健康档案,与医生或亲友分享自己的健康数据",
                    iconRes = R.mipmap.ic_med_share
                )
            )
        )
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
        // Bound to this activity's lifecycle, so the latest selected id is delivered when the
        // screen starts and again after each new selection. Each delivery runs one request sending
        // familyUserId and the main user's uid, with a progress dialog shown before and dismissed
        // after.
        UserConfigMMKV.liveSelectedFamilyId.observe(this) { familyUserId ->
            runTask(
                this@MedHealthDocActivity,
                {
                    // Falls back to the logged-in user when the family member's profile can't be loaded
                    val user: User? = getRequest(
                        "/family/getFmBasic", hashMapOf<String, Any?>("familyUserId" to familyUserId)
                            .apply { this["mainUserId"] = UserConfigMMKV.user?.uid }
                    ).toParser(ResultBodyDataParser<User>(typeOf<User>().javaType))
                        .tryAwait() ?: UserConfigMMKV.user
                    // The request result replaces the whole header, so avatar, name and info
                    // always describe the same user.
                    ImageKit.with(this@MedHealthDocActivity)
                        .load(user?.avatar)
                        .avatar()
                        .into(findViewById<ShapeableImageView>(R.id.avatar))
                    findViewById<TextView>(R.id.name).text = user?.nickName
                    // Gender and age share one TextView, separated only by spaces inside the
                    // string.
                    findViewById<TextView>(R.id.userSimInfo).text =
                        "性别: ${user?.genderStr}      年龄: ${user?.age}"
                },
                null,
                beforeInvoke = {
                    showProgressDialog(R.string.loading)
                },
                afterInvoke = {
                    dismissProgressDialog()
                })
        }
        findViewById<TextView>(R.id.switchFamily).setOnClickListener {
            // Frameless style with DialogFragmentTheme; no tag is given, so the dialog can't be
            // looked up by tag later.
            FamilyListDialogFragment()
                .apply { setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme) }
                .show(supportFragmentManager, null)
        }
        // Only the position is used; for example, a tap on the third row gives position 2 and
        // opens HealthReportActivity.
        medHDEAdapter.setOnItemClickBlock { _, position, _ ->
            when (position) {
                0 -> {
                    startActivity(Intent(this, HealthDocumentActivity::class.java))
                }
                1 -> {
                    // Only this entrance receives the selected family id; the others start without
                    // it.
                    CaseHistoryActivity.show(this, UserConfigMMKV.selectedFamilyId)
                }
                2 -> {
                    startActivity(Intent(this, HealthReportActivity::class.java))
                }
                3 -> {
                    WeChatHelper.toMedHealthShare()
                }
            }
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_med_health_doc
    }

    companion object {
        /**
         * Declared in the companion object, so it holds no reference to the activity and gets its
         * context only through the constructor.
         */
        class MedHDEAdapter(
            context: Context
        ) : ListAdapter<MedHDEItem>(context, null) {
            /**
             * Views are looked up on every bind, with no cached holder fields.
             */
            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: MedHDEItem) {
                holder.containerView.findViewById<ImageView>(R.id.icon)
                    .setImageResource(entity.iconRes)
                holder.containerView.findViewById<TextView>(R.id.title)
                    .setText(entity.title)
                holder.containerView.findViewById<TextView>(R.id.subtitle)
                    .setText(entity.subtitle)
            }

            /**
             * The type argument is ignored, so every row uses the same entrance layout.
             */
            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_med_health_doc_entrance
            }
        }
    }
}
