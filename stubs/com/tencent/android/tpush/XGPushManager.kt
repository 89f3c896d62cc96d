// Stand-in for the Tencent push SDK (not served here): registration and account binding succeed at once, with a fixed token.
package com.tencent.android.tpush

import android.content.Context

object XGPushManager {
    fun registerPush(context: Context, callback: XGIOperateCallback) {
        callback.onSuccess("stand-in-push-token", 0)
    }

    fun bindAccount(context: Context, account: String, callback: XGIOperateCallback) {
        callback.onSuccess(account, 0)
    }
}
