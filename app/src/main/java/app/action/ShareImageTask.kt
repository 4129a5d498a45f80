/*
 * Decodes the image argument from base64 into bytes and sends it as an image message to a WeChat
 * chat session; the outcome is written into response and replied once at the end.
 */
package app.action

import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import android.util.Base64
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import wechat.share.WeChatHelper

/**
 * 分享图片给微信好友，image 为 base64 图片（可带 data URL 前缀）
 */
class ShareImageTask(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        try {
            if (!WeChatHelper.isWeChatAvailable(activity)) {
                response.addProperty("error", "WECHAT_NOT_AVAILABLE")
            } else {
                // substringAfter keeps everything after the first "base64,", or the whole string
                // when it is absent, so "data:image/png;base64,XYZ" and "XYZ" both yield "XYZ".
                val image = arguments.get("image").asString.substringAfter("base64,")
                // Base64.decode throws IllegalArgumentException on malformed input, which is
                // reported as ERROR.
                val message = WXMediaMessage(WXImageObject(Base64.decode(image, Base64.DEFAULT)))
                val sent = WeChatHelper.sendMessage(activity, message, SendMessageToWX.Req.WXSceneSession)
                response.addProperty("value", if (sent) "SUCCESS" else "SHARE_FAILURE")
            }
        } catch (e: Exception) {
            response.addProperty("error", "ERROR")
        }
        sendResponse(response)
    }
}
