/*
 * Shows one person's case records by hosting CaseHistoryFragment in a plain fragment container,
 * with the person's uid taken from the launching intent.
 */
package com.zenvolix.xintai.module.clinicalHis

import android.content.Context
import android.content.Intent
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.mmkv.UserConfigMMKV

/** Hosts the visit (case) records of one person. */
class CaseHistoryActivity : CommonActivity() {

    /** Extra "arg1"; without it, the logged-in user's own records. */
    val uid: String? by lazy { intent.getStringExtra("arg1") ?: UserConfigMMKV.user?.uid }

    override fun setViewLayout(): Int = R.layout.activity_fragment_container

    override fun initialize() {
        loadRootFragment(R.id.fragmentContainer, CaseHistoryFragment())
    }

    companion object {
        fun show(context: Context, uid: String?) {
            // A null uid still puts the extra, which reads back as null, so the activity falls
            // back to the signed-in user's uid.
            context.startActivity(Intent(context, CaseHistoryActivity::class.java).putExtra("arg1", uid))
        }
    }
}
