/*
 * Hosts the fence screens for one device: show starts this activity with the IMEI as an extra, and
 * initialize loads the fence list fragment into the container.
 */
package com.zenvolix.xintai.module.medDevice.card.fence

import android.content.Context
import android.content.Intent
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.SosCardFence

class XCardFenceActivity : CommonActivity() {

    companion object {

        fun show(context: Context, imei: String) {
            val intent = Intent(context, XCardFenceActivity::class.java)
                .putExtra("arg1", imei)
            context.startActivity(intent)
        }

    }

    val imei: String? by lazy {
        intent.getStringExtra("arg1")
    }

    /**
     * The detail fragment reads this fence; it stays null until other code assigns it.
     */
    var selectFence: SosCardFence? = null

    override fun initialize() {
        loadRootFragment(R.id.fragmentContainer, XCardFenceListFragment())
    }

    override fun setViewLayout(): Int = R.layout.activity_fragment_container

}
