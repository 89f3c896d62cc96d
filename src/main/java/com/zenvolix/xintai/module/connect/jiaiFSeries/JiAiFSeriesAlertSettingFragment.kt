/*
 * Shows the alert switches for a device of this series and sends each change to the server. The
 * first five switch states come from the fragment arguments. The fall switch and sensitivity come
 * from stored device settings, picked by whether a family user uid was passed. initialize must run
 * before bindEvent and doExtra, since both use the adapter it creates. A toggle goes from the
 * adapter callback into updateAlertSetting, which posts one switch field to one of two endpoints
 * or hands the fall switch to JiAiFSeriesNetworkService, with a progress dialog shown during the
 * call. For the "jiai-f-h66" alias, three rows are removed after the states are set.
 */
package com.zenvolix.xintai.module.connect.jiaiFSeries

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment
import com.zenvolix.xintai.common.ListDialogFragment
import com.zenvolix.xintai.entity.AlertSwitchConfig
import com.zenvolix.xintai.mmkv.DeviceConfigMMKV
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.connect.AlertReminderAdapter
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.addPaddingItemDecoration
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

class JiAiFSeriesAlertSettingFragment : CommonFragment() {

    // Switch states in the order of alertList: 1 = on
    private val alertConfig by lazy {
        // When no array is passed, the fallback holds one zero per alertList entry. doExtra reads
        // indices 0 to 4, so a passed array needs at least five entries.
        arguments?.getIntArray("arg1") ?: intArrayOf(0, 0, 0, 0, 0, 0)
    }
    /**
     * A non-empty value puts the fragment in family mode: fall settings are read from
     * familyJiAiSettings, the model check uses the arg3 alias, and toggles go out as family
     * updates.
     */
    private val familyUserUid by lazy { arguments?.getString("arg2") }
    private val deviceAlias by lazy { arguments?.getString("arg3") }
    /**
     * The order matches the stored fallSensitive levels 1 to 3, so level n is shown from index n -
     * 1.
     */
    internal val sensitivityList = mutableListOf(
        R.string.low_level_of_sensitivity,
        R.string.normal_level_of_sensitivity,
        R.string.high_level_of_sensitivity
    )
    private lateinit var adapter: AlertReminderAdapter

    /**
     * The order matches alertConfig. doExtra overwrites each isEnable, so the false values here
     * are only placeholders.
     */
    private val alertList = mutableListOf(
        AlertSwitchConfig(R.string.hr_alert, false),
        AlertSwitchConfig(R.string.temperature_alert, false),
        AlertSwitchConfig(R.string.spo2h_alert, false),
        AlertSwitchConfig(R.string.blood_pressure_alert, false),
        AlertSwitchConfig(R.string.fence_alert, false),
        AlertSwitchConfig(R.string.fall_alert, false)
    )

    override fun setViewLayout(): Int {
        return R.layout.fragment_alert_reminder
    }

    override fun initialize() {
        setAppBarTitle(R.string.alert_reminder)
        adapter = AlertReminderAdapter(supportActivity, alertList)
        requireView().findViewById<RecyclerView>(R.id.alertRecyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.alertRecyclerView).addPaddingItemDecoration()
        // The sensitivity row is always visible; fallSensitiveUIChange later decides whether it is
        // enabled.
        requireView().findViewById<FrameLayout>(R.id.fallSensitiveLayout).isVisible = true
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        // The third argument is true when a family uid is present, which sends the change to the
        // family endpoint.
        adapter.setOnToggleChanged { config, isEnable ->
            updateAlertSetting(config.name, isEnable, !familyUserUid.isNullOrEmpty())
        }

        requireView().findViewById<FrameLayout>(R.id.fallSensitiveLayout).setOnClickListener {
            // Picking an item only changes the level text; nothing is stored or sent from here.
            val dialog = ListDialogFragment(sensitivityList, { position ->
                requireView().findViewById<TextView>(R.id.level).setText(sensitivityList[position])
            }) { }
            dialog.setStyle(
                DialogFragment.STYLE_NO_FRAME,
                R.style.DialogFragmentTheme
            )
            dialog.show(parentFragmentManager, javaClass.simpleName)
        }
    }

    override fun doExtra() {
        alertList[0].isEnable = alertConfig[0] == 1
        alertList[1].isEnable = alertConfig[1] == 1
        alertList[2].isEnable = alertConfig[2] == 1
        alertList[3].isEnable = alertConfig[3] == 1
        alertList[4].isEnable = alertConfig[4] == 1
        alertList[5].isEnable = if (familyUserUid.isNullOrEmpty())
            DeviceConfigMMKV.jiAiFSettings?.fallDown == 1
        else
            DeviceConfigMMKV.familyJiAiSettings?.fallDown == 1
        val sensitive = if (familyUserUid.isNullOrEmpty())
            DeviceConfigMMKV.jiAiFSettings?.fallSensitive ?: 2
        else
            DeviceConfigMMKV.familyJiAiSettings?.fallSensitive ?: 2
        // Out-of-range values fall back to the normal level
        val level = if (sensitive in 1..3) sensitive else 2
        requireView().findViewById<TextView>(R.id.level)
            .setText(sensitivityList[level - 1])
        fallSensitiveUIChange(alertList[5].isEnable)
        // Non-family mode checks the stored alias and family mode checks the arg3 alias; any other
        // alias keeps all six rows.
        if (familyUserUid.isNullOrEmpty() && DeviceConfigMMKV.jiAiFSeriesAlias != "jiai-f-h66") {
            return
        }
        if (!familyUserUid.isNullOrEmpty() && deviceAlias != "jiai-f-h66") {
            return
        }
        // The H66 model has no temperature, SpO2 or fall alerts
        alertList.firstOrNull { it.name == R.string.temperature_alert }?.let {
            adapter.removeData(it)
        }
        alertList.firstOrNull { it.name == R.string.spo2h_alert }?.let {
            adapter.removeData(it)
        }
        alertList.firstOrNull { it.name == R.string.fall_alert }?.let {
            adapter.removeData(it)
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    private fun updateAlertSetting(name: Int, isEnable: Boolean, isFamily: Boolean = false) {
        // With no stored user, no request is made and no progress dialog appears.
        val user = UserConfigMMKV.user ?: return
        runTask({
            if (name != R.string.fall_alert) {
                val params = HashMap<String, Any?>()
                // For example, turning on the heart rate alert sends heartSwitch = 1 along with
                // the user ids below.
                params[getParamsName(name)] = if (isEnable) 1 else 0
                if (isFamily) {
                    params["familyUserId"] = familyUserUid
                    params["mainUserId"] = user.uid
                    postRequest(
                        "/family/updateFmRelation",
                        params,
                        true,
                        false,
                        CacheMode.ONLY_NETWORK
                    ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                } else {
                    params["createUserUid"] = user.uid
                    // With the shown caller, familyUserUid is empty in this branch, so uid
                    // resolves to user.uid.
                    params["uid"] = familyUserUid.takeUnless { it.isNullOrEmpty() } ?: user.uid
                    postRequest(
                        "/user/config/update",
                        params,
                        true,
                        false,
                        CacheMode.ONLY_NETWORK
                    ).toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
                }
            } else {
                JiAiFSeriesNetworkService.setFallAlertSwitch(
                    if (isEnable) 1 else 0,
                    isFamily
                )
                // This runs only if setFallAlertSwitch returns without throwing, so a failed
                // request leaves the sensitivity row as it was.
                fallSensitiveUIChange(isEnable)
            }
        }, onStart = {
            showProgressDialog(R.string.operating)
        }, onFinally = {
            dismissProgressDialog()
        })
    }

    /**
     * The fall alert has no entry here because updateAlertSetting sends it through
     * JiAiFSeriesNetworkService; it and any unknown id map to an empty string.
     */
    internal fun getParamsName(@StringRes name: Int): String {
        return when (name) {
            R.string.fence_alert -> "fenceSwitch"
            R.string.hr_alert -> "heartSwitch"
            R.string.blood_pressure_alert -> "bpSwitch"
            R.string.temperature_alert -> "twSwitch"
            R.string.spo2h_alert -> "spo2Switch"
            else -> ""
        }
    }

    /**
     * While the fall alert is off, the row is disabled and drawn at half opacity.
     */
    internal fun fallSensitiveUIChange(isEnable: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.fallSensitiveLayout).isEnabled = isEnable
        requireView().findViewById<FrameLayout>(R.id.fallSensitiveLayout).alpha =
            if (isEnable) 1F else 0.5F
    }
}
