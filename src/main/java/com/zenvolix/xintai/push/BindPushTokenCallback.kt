/*
 * Logs the outcome of binding the push token to a user id, including the error code and message on
 * failure.
 */
package com.zenvolix.xintai.push

import com.jstudio.jkit.LogKit
import com.tencent.android.tpush.XGIOperateCallback

class BindPushTokenCallback : XGIOperateCallback {
    override fun onSuccess(data: Any?, flag: Int) {
        LogKit.d("TPush", "绑定用户id成功")
    }

    override fun onFail(data: Any?, errCode: Int, msg: String?) {
        LogKit.d("TPush", "绑定失败，错误码：${errCode},错误信息：${msg}")
    }
}
