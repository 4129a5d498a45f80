/*
 * Asks another part of the app to close the web page by sending a broadcast with a close-page
 * action. It then reports success at once, without waiting for any receiver to act.
 */
package app.action

import android.content.Intent
import androidx.annotation.WorkerThread
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import app.bridge.StringCallback

/**
 * 关闭网页行为类
 */
@WorkerThread
class CloseWebPageAction(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @Nullable callback: StringCallback?
) : BaseAction(activity, callback) {

    override fun run() {
        // 发送关闭网页广播
        val intent = Intent("lawson.intent.action.ACTION_CLOSE_WEB_PAGE")
        activity.sendBroadcast(intent)
        // 发送成功信息
        sendSuccess()
    }
}
