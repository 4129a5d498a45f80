/*
 * Starts UMeng analytics and registers the WeChat SDK in one step, replying success only when all
 * three calls return without throwing.
 */
package app.action

import com.umeng.commonsdk.UMConfigure
import wechat.share.WeChatHelper
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject

/**
 * 第三方sdk初始化：App 启动时只预初始化了友盟
 */
class InitAnalytics(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        try {
            // Dart calls this once the user has agreed to the privacy policy
            UMConfigure.submitPolicyGrantResult(activity, true)
            // Runs after the consent call above; the arguments are the app key, the channel, the
            // phone device type and a null push secret.
            UMConfigure.init(activity, "YOUR_UMENG_APP_KEY", "UMeng", UMConfigure.DEVICE_TYPE_PHONE, null)
            // If WeChat registration throws, UMeng is already initialised and the reply is still
            // ERROR.
            WeChatHelper.registerWeChat(activity)
            sendSuccess()
        } catch (e: Exception) {
            response.addProperty("error", "ERROR")
            sendResponse(response)
        }
    }
}
