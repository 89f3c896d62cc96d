/*
 * Logs push registration with the device token and, only after it succeeds, asks PushManager to
 * bind that token to the user id.
 */
package com.zenvolix.xintai.push

import com.jstudio.jkit.LogKit
import com.tencent.android.tpush.XGIOperateCallback

class InitializePushCallback : XGIOperateCallback {
    override fun onSuccess(data: Any, flag: Int) {
        LogKit.d("TPush", "注册成功，设备token为：$data")
        PushManager.bindPushTokenToUserId()
    }

    override fun onFail(data: Any, errCode: Int, msg: String) {
        LogKit.d("TPush", "注册失败，错误码：${errCode},错误信息：${msg}")
    }
}
