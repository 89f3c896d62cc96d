/*
 * Hosts the alarm screens in one fragment container, starting with AlarmListFragment, and holds
 * selectAlarm for the detail fragment to read. show() packs alarmType and userId into extras arg1
 * and arg2; the lazy properties read them back, with type defaulting to 0 and user to the
 * signed-in uid.
 */
package com.zenvolix.xintai.module.alarm

import android.content.Context
import android.content.Intent
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.MedAlarmItem
import com.zenvolix.xintai.mmkv.UserConfigMMKV

class AlarmSummaryActivity : CommonActivity() {

    val alarmType: Int by lazy {
        intent.getIntExtra("arg1", 0)
    }

    val userId: String? by lazy {
        // A null userId passed to show() is stored as a null extra, so this falls back to the
        // signed-in user's uid.
        intent.getStringExtra("arg2") ?: UserConfigMMKV.user?.uid
    }

    /**
     * AlarmDetailFragment reads this during initialize, so it must be assigned before that
     * fragment is shown.
     */
    var selectAlarm: MedAlarmItem? = null

    override fun initialize() {
        loadRootFragment(
            R.id.fragmentContainer,
            AlarmListFragment()
        )
    }

    companion object {
        fun show(context: Context, alarmType: Int, userId: String? = null) {
            Intent(context, AlarmSummaryActivity::class.java).apply {
                putExtra("arg1", alarmType)
                putExtra("arg2", userId)
            }.let { context.startActivity(it) }
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_fragment_container;
    }
}
