/*
 * Suspend-style callback that starts MyDeviceActivity with an intent built from the fragment's
 * host activity.
 */
package com.zenvolix.xintai.module.home.main

import android.content.Intent
import com.zenvolix.xintai.module.connect.MyDeviceActivity
import kotlinx.coroutines.CoroutineScope

internal class OpenMyDeviceAction(
    private val fragment: HomeXtFragment
) {
    suspend fun invoke(scope: CoroutineScope) {
        fragment.startActivity(Intent(fragment.supportActivity, MyDeviceActivity::class.java))
    }
}
