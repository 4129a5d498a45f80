/*
 * Shares a mini program card to a WeChat chat. Gson maps the arguments onto ShareMiniProgramModel,
 * whose fields fill a WXMiniProgramObject and its message, and the thumbnail is downloaded from
 * imageUrl before sending. Any exception along the way is reported as ERROR.
 */
package app.action

import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import cn.com.lorrovia.bean.ShareMiniProgramModel
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import java.net.URL
import wechat.share.WeChatHelper

/**
 * 分享小程序给微信好友
 */
class ShareMiniProgramTask(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        try {
            if (!WeChatHelper.isWeChatAvailable(activity)) {
                response.addProperty("error", "WECHAT_NOT_AVAILABLE")
            } else {
                // Fields absent from the arguments stay null in the model.
                val model = Gson().fromJson(arguments, ShareMiniProgramModel::class.java)
                val miniProgram = WXMiniProgramObject()
                // webpageUrl is the page WeChat opens when it cannot open the mini program itself.
                miniProgram.webpageUrl = model.webUrl
                miniProgram.userName = "YOUR_MINI_PROGRAM_USERNAME"
                miniProgram.path = model.path
                val message = WXMediaMessage(miniProgram)
                message.title = model.title
                message.description = model.description
                // WeChat needs a thumbnail (under 128 KB) for a mini program card
                message.thumbData = URL(model.imageUrl).readBytes()
                val sent = WeChatHelper.sendMessage(activity, message, SendMessageToWX.Req.WXSceneSession)
                response.addProperty("value", if (sent) "SUCCESS" else "SHARE_FAILURE")
            }
        } catch (e: Exception) {
            response.addProperty("error", "ERROR")
        }
        sendResponse(response)
    }
}
