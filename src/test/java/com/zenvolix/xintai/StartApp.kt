/*
 * Drives the real activities under Robolectric, starting from the launch intent. next catches each
 * intent an activity starts, open builds that activity and idles the looper, and show records the
 * screen. show lists visible texts and renders the decor view to a PNG.
 */
package com.zenvolix.xintai

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.tabs.TabLayout
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.zenvolix.xintai.network.HttpKit
import com.zenvolix.xintai.server.ApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Runs the app from its launcher against the stand-in server (README, "Start"): `mvn -B test -Dtest=StartApp`.
 * Only WeChat's part is played here: its auth answer goes to WXEntryActivity through IWXAPIEventHandler.onResp.
 * Prints what each screen shows and saves each screen as target/start-<screen>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = ApiServer().start()
        // Set before the launcher opens, so the app's first request already goes to this server.
        System.setProperty(HttpKit.BASE_URL_PROPERTY, server.url)
        val context = ApplicationProvider.getApplicationContext<App>()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val splash = open(launcher)
        val login = open(next(splash))
        show("Login", login)
        login.findViewById<View>(R.id.weChatLogin).performClick()
        println("WeChat login button: toast \"${ShadowToast.getTextOfLatestToast()}\"")

        // WeChat's part: the SDK starts WXEntryActivity and hands it the auth answer.
        val entry = open(Intent().setClassName(context, "com.ys.health.wxapi.WXEntryActivity"))
        (entry as IWXAPIEventHandler).onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "start-app" })
        val home = open(next(entry))
        show("Home", home)
        // Index 4 is the fifth tab; idling lets its page load before show records it.
        home.findViewById<TabLayout>(R.id.tabLayout).let { it.selectTab(it.getTabAt(4)) }
        idle()
        show("Personal", home)
        server.stop()
    }

    private fun idle(millis: Long = 2000) {
        // The default 2000 ms gives 40 rounds of 50 ms looper clock, each with 10 ms of real sleep
        // for other threads.
        repeat((millis / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    private fun next(activity: Activity): Intent {
        repeat(100) {
            // nextStartedActivity removes the intent it returns. next polls up to 100 times, 100
            // ms apart, before failing.
            shadowOf(activity).nextStartedActivity?.let { return it }
            idle(100)
        }
        error("${activity.javaClass.simpleName} opened nothing")
    }

    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            // Hidden views and their subtrees are skipped, so only shown text is listed, in tree
            // order.
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        println("== $name (${activity.javaClass.simpleName}): ${texts.joinToString(" | ")}")
        // An unlaid-out decor view has zero size and cannot back a bitmap, so only the text is
        // printed then.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // A relative path: the target folder under the working directory must already exist.
            val file = File("target/start-${name.lowercase()}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   saved ${file.path}")
        }
    }
}
