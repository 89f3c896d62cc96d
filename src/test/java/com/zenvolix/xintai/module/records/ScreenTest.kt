/*
 * Gives Robolectric screen tests a shared base. A ServerRule supplies the server whose store each
 * test fills, and signIn runs before every test to set up MMKV, add user u1 to the store's users
 * table and mark u1 as both signed in and selected in UserConfigMMKV. Screens are started through
 * Robolectric's full setup, next follows the intent the previous screen fired, and until pumps the
 * main looper until a condition holds. The view helpers act on the top fragment's view, so they
 * must be called on the screen in front.
 */
package com.zenvolix.xintai.module.records

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.tencent.mmkv.MMKV
import com.zenvolix.xintai.ServerRule
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.User
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The stand-in server, user u1 (张三) signed in and viewing himself, and ways to drive the screens. */
abstract class ScreenTest {
    @get:Rule
    val rule = ServerRule()
    val server get() = rule.server
    val context: android.app.Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() {
        // MMKV must be initialised before UserConfigMMKV is written below.
        MMKV.initialize(context)
        // The store row and the cached User carry the same uid and token, so both describe one
        // signed-in user.
        server.store.table("users") += mutableMapOf<String, Any?>("uid" to "u1", "nickName" to "张三", "genderStr" to "男", "age" to 40L, "token" to "t1")
        UserConfigMMKV.user = User(40, null, "男", "张三", null, "t1", "u1", "张三")
        UserConfigMMKV.selectedFamilyId = "u1"
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(context, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Starts the screen [from] has just asked for. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        // fail always throws, so casting its result to Nothing lets the elvis branch type-check; a
        // null intent means the screen started nothing.
        val intent = shadowOf(from).nextStartedActivity ?: fail("no screen started") as Nothing
        return start(Class.forName(intent.component!!.className) as Class<T>, intent)
    }

    fun until(what: String, done: () -> Boolean) {
        // Tries at most 400 rounds, each advancing looper time by 50 ms (20 s in all) and sleeping
        // 10 ms so other threads can post their results.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
        fail("waited for $what")
    }

    /** The view of the fragment on top, else the whole window. */
    fun CommonActivity.top(): View = supportFragmentManager.fragments.lastOrNull { !it.isHidden && it.view != null && it !is androidx.fragment.app.DialogFragment }?.requireView() ?: window.decorView
    fun CommonActivity.text(id: Int): String = top().findViewById<TextView>(id).text.toString()
    fun CommonActivity.click(id: Int) = top().findViewById<View>(id).performClick()
    fun CommonActivity.type(id: Int, text: String) = top().findViewById<EditText>(id).setText(text)

    fun row(root: View, listId: Int, position: Int): View {
        val list = root.findViewById<RecyclerView>(listId)
        // The list is measured at 1080 px wide and up to 8000 px tall and then laid out, which
        // binds holders for the rows that fit; a row outside that height has no holder and the !!
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
    fun confirm() {
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs whatever the click posted before the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
