/*
 * Reads the member id and the radar IMEI from the intent lazily, on first access, and loads
 * SleepRadarSummaryFragment as the root of its container.
 */
package com.zenvolix.xintai.module.data.sleepRadar

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.mmkv.UserConfigMMKV

/**
 * Hosts the sleep-radar summary and its day screens, which read the family member and the radar's IMEI from here.
 */
class SleepRadarSummaryActivity : CommonActivity() {

    /** The family member whose radar is shown ("arg1"); without it, the logged-in user. */
    val userId: String? by lazy {
        // Evaluated once, so a later change of the signed-in user does not alter it.
        intent.getStringExtra("arg1") ?: UserConfigMMKV.user?.uid
    }

    /** Null when no radar is bound: the summary's device card then opens binding. */
    val imei: String? by lazy {
        intent.getStringExtra("arg2")
    }

    override fun setViewLayout(): Int = R.layout.activity_fragment_container

    override fun initialize() {
        loadRootFragment(R.id.fragmentContainer, SleepRadarSummaryFragment())
    }
}
