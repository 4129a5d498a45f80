/*
 * Runs WeChat login through WechatShare and turns the platform result into a bridge response. The
 * listener receives one of three callbacks. Cancel and error send an error field. Completion
 * copies the user's ids, nickname and avatar URL into a JSON object sent as the value.
 */
package app.action

import androidx.fragment.app.FragmentActivity

import app.bridge.StringCallback
import app.platform.util.WechatShare

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener

import com.google.gson.JsonObject

class WeChatLogin(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @androidx.annotation.Nullable callback: StringCallback?
) : BaseAction(activity, callback) {

    companion object {
        private const val openIdKey = "openid"
        private const val unionIdKey = "unionid"
        private const val nicknameKey = "nickname"
        private const val headImgUrlKey = "headimgurl"
    }

    private val listener = object : PlatformActionListener {
        override fun onCancel(platform: Platform?, action: Int) {
            reportError("CANCEL")
        }

        override fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>?) {

            if (data != null) {
                // Each of the four keys must map to a String, because an absent key or a value of
                // another type makes the cast throw.
                val openId = data[openIdKey] as String
                val unionId = data[unionIdKey] as String
                val nickname = data[nicknameKey] as String
                val headImgUrl = data[headImgUrlKey] as String

                val jsonObject = JsonObject()
                // Fields are renamed for the caller: nickname becomes nickName and headimgurl
                // becomes headerUrl.
                jsonObject.addProperty("openId", openId)
                jsonObject.addProperty("unionId", unionId)
                jsonObject.addProperty("nickName", nickname)
                jsonObject.addProperty("headerUrl", headImgUrl)
                response.add("value", jsonObject)
                sendResponse(response)
            } else {
                reportError("ERROR")
            }


        }


        override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {

            reportError("ERROR")

        }

    }

    override fun run() {


        // The reply is sent only from the listener callbacks, never from run itself.
        WechatShare.loginWechat(listener)


    }

    /**
     * Errors go under the error key, while successful logins put their data under value.
     */
    private fun reportError(errorMsg: String) {

        response.addProperty("error", errorMsg)
        sendResponse(response)
    }
}
