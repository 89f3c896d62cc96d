/*
 * Shows a sleep radar summary: device binding, presence, movement and bed status, a sleep duration
 * with a stage diagram, and the latest, highest and lowest breathing and heart rates, each with a
 * normal, too low or too high label. initialize registers the loading wrapper, bindEvent wires
 * taps to the device screens or the detail fragments, and doExtra fetches two endpoints one after
 * the other and fills the views. The three set methods only write views, so they must run on the
 * main thread after the view exists. Every request parameter and every themed color comes from the
 * host activity.
 */
package com.zenvolix.xintai.module.data.sleepRadar

import android.content.Intent
import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.entity.SleepRadar
import com.zenvolix.xintai.entity.SleepRadarInfo
import com.zenvolix.xintai.loadsir.ListLoadingCallback
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.medDevice.MedDeviceInfoActivity
import com.zenvolix.xintai.module.medDevice.bind.MedDeviceBindActivity
import com.zenvolix.xintai.network.ResultBodyDataParser
import com.zenvolix.xintai.network.getRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.changeTimeToStamp
import com.zenvolix.xintai.tools.forColor
import com.zenvolix.xintai.tools.forString
import com.zenvolix.xintai.view.SleepDiagram
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.TimeKit
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

class SleepRadarSummaryFragment : CommonFragment(){

    /**
     * Assigned in initialize; doExtra uses it both before and after the requests, so initialize
     * has to run before doExtra.
     */
    private lateinit var loadService: LoadService<Any>
    /**
     * Lazy cast of the host, done on first use; hosting this fragment in any other activity fails
     * with a ClassCastException at that point. It supplies imei and userId for requests and
     * navigation, and the context for the text_1 theme color.
     */
    private val aty : SleepRadarSummaryActivity by lazy {
        (supportActivity as SleepRadarSummaryActivity)
    }

    override fun setViewLayout(): Int = R.layout.fragment_sleep_radar_summary

    override fun initialize() {
        setAppBarTitle(R.string.sleep_radar)
        // Wrapping the scroll view lets the loading callback cover the whole content area until
        // showSuccess is called.
        loadService = LoadSir.getDefault().register(requireView().findViewById<NestedScrollView>(R.id.nestedScrollView))
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton)
            .setOnClickListener {
                supportActivity.onBackPressedSupport()
            }
        requireView().findViewById<ConstraintLayout>(R.id.sleepRadarLayout)
            .setOnClickListener {
                // A null or empty imei means no device to show, so the tap opens the bind screen.
                // Otherwise it opens the info screen with that imei. Both screens get arg1 = 3.
                if (aty.imei.isNullOrEmpty()){
                    startActivity(Intent(supportActivity, MedDeviceBindActivity::class.java).apply {
                        putExtra("arg1",3)
                    })
                } else {
                    startActivity(Intent(supportActivity,MedDeviceInfoActivity::class.java).apply {
                        putExtra("arg1",3)
                        putExtra("arg2",aty.imei)
                    })
                }
            }
        // The empty placeholder and the filled layout open the same detail fragment, so the tap
        // works whether or not data arrived. The heart rate and breathing pairs below follow the
        // same pattern.
        requireView().findViewById<TextView>(R.id.sleepEmpty)
            .setOnClickListener {
                start(MedSleepDetailFragment())
            }
        requireView().findViewById<ConstraintLayout>(R.id.sleepLayout)
            .setOnClickListener {
                start(MedSleepDetailFragment())
            }
        requireView().findViewById<TextView>(R.id.HrEmpty)
            .setOnClickListener {
                start(MedSleepHrFragment())
            }
        requireView().findViewById<ConstraintLayout>(R.id.HrLayout)
            .setOnClickListener {
                start(MedSleepHrFragment())
            }
        requireView().findViewById<TextView>(R.id.brEmpty)
            .setOnClickListener {
                start(MedSleepBrFragment())
            }
        requireView().findViewById<ConstraintLayout>(R.id.brLayout)
            .setOnClickListener {
                start(MedSleepBrFragment())
            }
    }

    /**
     * typeOf(...).javaType is experimental in the standard library; it hands the full generic type
     * to the parser.
     */
    @OptIn(ExperimentalStdlibApi::class)
    override fun doExtra() {
        // onStart shows the loading view, then the block runs both requests in order with the same
        // params (familyUserId, imei, uid), reading the cache if the network fails. tryAwait
        // yields null on failure, so a null status result prints "--" for most fields and "未绑定"
        // for binding. Mapping: exist 1 → 有人, anything else → 无人; movement 2 → 活跃, 1 → 静止, else 无;
        // bed 1 → 入床, else 离床. A failed second request passes null to all three set methods, which
        // show their empty placeholders.
        runTask(block = {
            val params = hashMapOf<String, Any?>(
                "familyUserId" to aty.userId,
                "imei" to aty.imei,
                "uid" to UserConfigMMKV.user?.uid)
            val data = getRequest("/sleep-radar/selectSleepRadar", params, true, false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .toParser(ResultBodyDataParser<SleepRadarInfo>(typeOf<SleepRadarInfo>().javaType))
                .async(this).tryAwait()
            requireView().findViewById<TextView>(R.id.sleepRadarStatus)
                .text = "设备状态：${if (data?.device?.isBind == true) "已绑定" else "未绑定"}"
            requireView().findViewById<TextView>(R.id.useStatus)
                .text = "有人无人：${if (data ==null) "--" else if (data.exist == 1) "有人" else "无人"}"
            requireView().findViewById<TextView>(R.id.sportStatus)
                .text = "运动状态：${if (data ==null) "--" else if (data.movement == 2) "活跃" else
                    if (data.movement == 1) "静止" else "无"}"
            requireView().findViewById<TextView>(R.id.bedStatus)
                .text = "离床状态：${if (data == null) "--" else if (data.bed == 1) "入床" else "离床"}"
            requireView().findViewById<TextView>(R.id.updateTime)
                .text = "更新时间：${if (data == null) "--" else TimeKit.toPatternString(data.updateTime, "yyyy-MM-dd HH:mm")?:"--"}"
            val radarData = getRequest("/sleep-radar/selectHeartRateRespiration", params, true, false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .toParser(ResultBodyDataParser<SleepRadar>(typeOf<SleepRadar>().javaType))
                .async(this).tryAwait()
            setSleepInfo(radarData)
            setBreathRateInfo(radarData)
            setHeartRateInfo(radarData)
            loadService.showSuccess()
        }, onStart = {
            loadService.showCallback(ListLoadingCallback::class.java)
        })
    }

    /**
     * Shows the placeholder or the sleep layout depending on whether sleepDate is null.
     */
    private fun setSleepInfo(sdi : SleepRadar?){
        requireView().findViewById<TextView>(R.id.sleepEmpty).isVisible = sdi?.sleepDate == null
        requireView().findViewById<ConstraintLayout>(R.id.sleepLayout).isVisible = sdi?.sleepDate != null
        // totalSleepDuration is treated as minutes and split into whole hours and the remaining
        // minutes. For example, 452 gives 7 hrs and 452 − 420 = 32 mins. A null total gives 0 and
        // 0.
        val hrs = (sdi?.totalSleepDuration)?.div(60)?:0
        val mins = (sdi?.totalSleepDuration) ?.minus(hrs*60)?:0

        requireView().findViewById<TextView>(R.id.sleepDuration)
            .text = SpannedString(SpannableStringBuilder().apply {
                // Each number is wrapped in its own color and 26/14 size spans, from its start
                // index to the current length. The spans cover only the digits, while the unit
                // text after them keeps the TextView's own style.
                val hrsStart = length
                append(hrs.toString())
                setSpan(ForegroundColorSpan(ResKit.forAttrColor(aty, R.attr.text_1)), hrsStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(RelativeSizeSpan(26f/14f), hrsStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                append(" ${forString(R.string.hrs)} ")
                val minsStart = length
                append(mins.toString())
                setSpan(ForegroundColorSpan(ResKit.forAttrColor(aty, R.attr.text_1)), minsStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(RelativeSizeSpan(26f/14f), minsStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                append(" ${forString(R.string.mins)} ")
            })

        requireView().findViewById<TextView>(R.id.sleepDate).text = sdi?.sleepDate
        // Encodes each report entry as one digit in list order: type 1 → "1", type 2 → "0", any
        // other type → "2". For example, types [1, 2, 3] give "102". A null or empty list gives
        // "".
        val source = StringBuilder()
        sdi?.sleepRadarReportList?.forEach {
            source.append(
                when(it.type){
                    1->{
                        "1"
                    }
                    2->{
                        "0"
                    }
                    else->{
                        "2"
                    }
                }
            )
        }
        // The curve's time span runs from the first entry's createTime to the last one's, parsed
        // with the pattern shown. A null list, a missing time or a null parse result falls back to
        // 0.
        requireView().findViewById<SleepDiagram>(R.id.sleepDiagram)
            .setSleepCurve(source.toString(),
                (sdi?.sleepRadarReportList?.firstOrNull()?.createTime?.changeTimeToStamp("yyyy-MM-dd HH:mm:ss")) ?: 0,
                (sdi?.sleepRadarReportList?.lastOrNull()?.createTime?.changeTimeToStamp("yyyy-MM-dd HH:mm:ss")) ?: 0)
    }

    /**
     * Visibility depends on breatheHeartRateDate, the same field the heart rate panel uses, so
     * both panels appear or hide together.
     */
    private fun setBreathRateInfo(sdi : SleepRadar?){
        requireView().findViewById<TextView>(R.id.brEmpty).isVisible = sdi?.breatheHeartRateDate == null
        requireView().findViewById<ConstraintLayout>(R.id.brLayout).isVisible = sdi?.breatheHeartRateDate != null
        requireView().findViewById<TextView>(R.id.brDate).text = sdi?.breatheHeartRateDate
        requireView().findViewById<TextView>(R.id.brValue).text = sdi?.respirationLast.toString()
        val respirationLast = sdi?.respirationLast
        // Three separate checks instead of else-if. 12..20 inclusive is normal, below 12 is too
        // low, above 20 is too high; for example, 21 → too high. A null value matches none, so the
        // label keeps whatever tint and text it already had.
        if (respirationLast !=null && respirationLast in 12..20){
            requireView().findViewById<TextView>(R.id.brLabel)
                .backgroundTintList = ColorStateList.valueOf(forColor(R.color.label_normal))
            requireView().findViewById<TextView>(R.id.brLabel).setText(R.string.normal)
        }
        if (respirationLast !=null && respirationLast < 12){
            requireView().findViewById<TextView>(R.id.brLabel)
                .backgroundTintList = ColorStateList.valueOf(forColor(R.color.label_error))
            requireView().findViewById<TextView>(R.id.brLabel).setText(R.string.too_low)
        }
        if (respirationLast !=null && respirationLast > 20){
            requireView().findViewById<TextView>(R.id.brLabel)
                .backgroundTintList = ColorStateList.valueOf(forColor(R.color.label_error))
            requireView().findViewById<TextView>(R.id.brLabel).setText(R.string.too_high)
        }

        requireView().findViewById<TextView>(R.id.brMax).text = SpannedString(SpannableStringBuilder().apply {
            append("最高：")
            val valueStart = length
            append(sdi?.respirationMax.toString())
            // The highest value turns red only above 20. A null maximum counts as 0, so it keeps
            // the normal color.
            setSpan(ForegroundColorSpan(if (sdi?.respirationMax?:0 > 20) forColor(R.color.label_error)
            else ResKit.forAttrColor(aty, R.attr.text_1)), valueStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            append("次/分")
        })

        requireView().findViewById<TextView>(R.id.brMin).text = SpannedString(SpannableStringBuilder().apply {
            append("最低：")
            val valueStart = length
            append(sdi?.respirationMin.toString())
            // The lowest value turns red only below 12. A null minimum counts as 90, so it keeps
            // the normal color.
            setSpan(ForegroundColorSpan(if (sdi?.respirationMin?:90 < 12) forColor(R.color.label_error)
            else ResKit.forAttrColor(aty, R.attr.text_1)), valueStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            append("次/分")
        })
    }

    /**
     * Same structure as the breathing panel, but with heart rate bounds: 40..80 inclusive is
     * normal.
     */
    private fun setHeartRateInfo(sdi : SleepRadar?){
        requireView().findViewById<TextView>(R.id.HrEmpty).isVisible = sdi?.breatheHeartRateDate == null
        requireView().findViewById<ConstraintLayout>(R.id.HrLayout).isVisible = sdi?.breatheHeartRateDate != null
        requireView().findViewById<TextView>(R.id.HrDate).text = sdi?.breatheHeartRateDate
        requireView().findViewById<TextView>(R.id.HrValue).text = sdi?.heartRateLast.toString()
        val heartRateLast = sdi?.heartRateLast
        // For example, 85 → too high, 39 → too low, 40 or 80 → normal. A null value leaves the
        // label untouched.
        if (heartRateLast !=null && heartRateLast in 40..80){
            requireView().findViewById<TextView>(R.id.HrLabel)
                .backgroundTintList = ColorStateList.valueOf(forColor(R.color.label_normal))
            requireView().findViewById<TextView>(R.id.HrLabel).setText(R.string.normal)
        }
        if (heartRateLast !=null && heartRateLast < 40){
            requireView().findViewById<TextView>(R.id.HrLabel)
                .backgroundTintList = ColorStateList.valueOf(forColor(R.color.label_error))
            requireView().findViewById<TextView>(R.id.HrLabel).setText(R.string.too_low)
        }
        if (heartRateLast !=null && heartRateLast > 80){
            requireView().findViewById<TextView>(R.id.HrLabel)
                .backgroundTintList = ColorStateList.valueOf(forColor(R.color.label_error))
            requireView().findViewById<TextView>(R.id.HrLabel).setText(R.string.too_high)
        }

        requireView().findViewById<TextView>(R.id.HrMax).text = SpannedString(SpannableStringBuilder().apply {
            append("最高：")
            val valueStart = length
            append(sdi?.heartRateMax.toString())
            // The maximum turns red above 80, with null counted as 0.
            setSpan(ForegroundColorSpan(if (sdi?.heartRateMax?:0 > 80) forColor(R.color.label_error)
            else ResKit.forAttrColor(aty, R.attr.text_1)), valueStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            append("次/分")
        })

        requireView().findViewById<TextView>(R.id.HrMin).text = SpannedString(SpannableStringBuilder().apply {
            append("最低：")
            val valueStart = length
            append(sdi?.heartRateMin.toString())
            // The minimum turns red below 40, with null counted as 90, so a missing minimum is
            // never highlighted.
            setSpan(ForegroundColorSpan(if (sdi?.heartRateMin?:90 < 40) forColor(R.color.label_error)
            else ResKit.forAttrColor(aty, R.attr.text_1)), valueStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            append("次/分")
        })
    }
}
