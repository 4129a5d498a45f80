/*
 * Builds a webpage message from webUrl, title and description and hands it to
 * WeChatHelper.sendMessage for the timeline scene. Every path writes one key into response, and
 * the single sendResponse at the end replies.
 */
package app.action

import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import wechat.share.WeChatHelper

/**
 * 分享网页到朋友圈
 */
class ShareContentTask(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        try {
            if (!WeChatHelper.isWeChatAvailable(activity)) {
                response.addProperty("error", "WECHAT_NOT_AVAILABLE")
            } else {
                val message = WXMediaMessage(WXWebpageObject(arguments.get("webUrl").asString))
                // The safe call only covers a missing key; a JSON-null title throws and becomes
                // ERROR.
                message.title = arguments.get("title")?.asString
                message.description = arguments.get("description")?.asString
                val sent = WeChatHelper.sendMessage(activity, message, SendMessageToWX.Req.WXSceneTimeline)
                // A send that returns false is reported under value as SHARE_FAILURE, not under
                // error.
                response.addProperty("value", if (sent) "SUCCESS" else "SHARE_FAILURE")
            }
        } catch (e: Exception) {
            response.addProperty("error", "ERROR")
        }
        sendResponse(response)
    }
}
