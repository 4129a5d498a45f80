package app.action

import android.content.Intent
import androidx.annotation.a1
import androidx.annotation.k0
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import app.bridge.StringCallback

/**
 * 关闭网页行为类
 */
@a1
class CloseWebPageAction(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @k0 callback: StringCallback?
) : BaseAction(activity, callback) {

    override fun run() {
        // 发送关闭网页广播
        val intent = Intent("lawson.intent.action.ACTION_CLOSE_WEB_PAGE")
        activity.sendBroadcast(intent)
        // 发送成功信息
        sendSuccess()
    }
}
