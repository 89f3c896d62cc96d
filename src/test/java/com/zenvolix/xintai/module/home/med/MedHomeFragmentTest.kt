/*
 * Checks that with a user saved in MMKV, HomeXtActivity opens on MedHomeFragment and that the
 * first card of its header list opens MedHealthDocActivity.
 */
package com.zenvolix.xintai.module.home.med

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.ServerRule
import com.zenvolix.xintai.entity.User
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.home.HomeXtActivity
import com.zenvolix.xintai.module.medHealthDoc.MedHealthDocActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MedHomeFragmentTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun healthDocumentCardOpensTheHealthDocumentHub() {
        UserConfigMMKV.setUser(User(68, null, "男", "老张", null, "token", "u-home", "老张"))
        val home = Robolectric.buildActivity(HomeXtActivity::class.java).setup().get()
        // Running the looper attaches the fragment and binds its list, so a view holder exists at
        // position 0.
        shadowOf(Looper.getMainLooper()).idle()
        // Hidden tab fragments remain in the manager, so the visible MedHomeFragment is chosen
        // explicitly.
        val tab = home.supportFragmentManager.fragments.first { it is MedHomeFragment && !it.isHidden }
        val cards = tab.requireView().findViewById<RecyclerView>(R.id.medHomeHeadRecyclerView)
        cards.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(MedHealthDocActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
