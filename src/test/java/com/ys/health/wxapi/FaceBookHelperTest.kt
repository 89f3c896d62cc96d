/*
 * Checks that FaceBookHelper turns a cancelled login into a toast with the expected text. After
 * SDK setup, the test registers a callback manager and feeds RESULT_CANCELED for the SDK's login
 * request code through setFBActivityResult. It then reads the last toast Robolectric recorded.
 */
package com.ys.health.wxapi

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import com.facebook.FacebookSdk
import com.facebook.internal.CallbackManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The Facebook login callbacks, fed the login screen's activity result as the helper asks. */
@RunWith(RobolectricTestRunner::class)
class FaceBookHelperTest {
    @Test
    fun cancelledLoginSaysSo() {
        // What the Facebook SDK's own start-up provider does in an app.
        FacebookSdk.setApplicationId("0")
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(ApplicationProvider.getApplicationContext())
        FaceBookHelper.setCallBackManager { }
        FaceBookHelper.setFBActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null)
        assertEquals("登录已取消", ShadowToast.getTextOfLatestToast())
    }
}
