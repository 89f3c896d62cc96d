/*
 * Wraps the Facebook SDK login flow. The host activity forwards login results through
 * setFBActivityResult to a shared callback manager. On success, a Graph "me" request fetches the
 * profile and hands its JSON to the caller's callback. setCallBackManager must be registered
 * before a login starts. Sign-out revokes the app's permissions on the server before logging out
 * locally.
 */
package com.ys.health.wxapi

import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.jstudio.jkit.ToastKit
import com.ys.health.R
import org.json.JSONObject

object FaceBookHelper {

    const val loginType = 9

    /**
     * Created once and shared, so the callback registered in setCallBackManager and the results
     * forwarded in setFBActivityResult meet on the same instance.
     */
    private val fbCallbackManager by lazy { CallbackManager.Factory.create() }

    private val fbLoginManager by lazy { LoginManager.getInstance() }

    fun getFBLoginManager() = fbLoginManager

    fun setCallBackManager(FBSignInSuccess: (fbInfo: JSONObject) -> Unit) {
        getFBLoginManager().registerCallback(fbCallbackManager, object : FacebookCallback<LoginResult> {

            override fun onSuccess(result: LoginResult?) {
                val accessToken: AccessToken? = result?.accessToken

                // FBSignInSuccess runs only with a non-null JSON object; otherwise nothing is
                // reported to the caller.
                val request = GraphRequest.newMeRequest(accessToken) { obj, _ ->
                    obj?.let { FBSignInSuccess(obj) }
                }

                val bundle = Bundle()
                // Limits the requested profile to id, name and email.
                bundle.putString("fields", "id, name, email")
                request.parameters = bundle
                request.executeAsync()
            }

            override fun onCancel() {
                ToastKit.show(R.string.login_canceled)

            }

            override fun onError(error: FacebookException) {
                ToastKit.show(R.string.login_failure)
            }

        })
    }

    fun setFBActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        fbCallbackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun isLogin(): Boolean {
        // An expired token counts as logged out.
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken()!!.isExpired
    }

    fun signOut() {
        // Sends DELETE to /{userId}/permissions; the local logOut runs only in the completion
        // callback.
        val request = GraphRequest(
            AccessToken.getCurrentAccessToken(), "/" + AccessToken.getCurrentAccessToken()?.userId + "/permissions", null, HttpMethod.DELETE
        ) {
            fbLoginManager.logOut()
        }
        request.executeAsync()
    }
}
