/*
 * Wraps the WeChat open SDK. isWeChatAvailable checks that WeChat is installed and that its status
 * check passes. registerWeChat registers the app ID with the SDK. sendMessage builds and sends a
 * share request. Each call creates its own API object through WXAPIFactory, so no state is kept
 * between calls.
 */
package wechat.share

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.platform.util.MarketHelper
import cn.com.lorrovia.R
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeChatHelper {
    companion object {

        /**
         * 检查是否安装微信，未安装时打开应用市场并提示
         */
        fun isWeChatAvailable(activity: FragmentActivity): Boolean {
            try {
                // When WeChat is not installed, this opens its market page, shows a toast and
                // returns false without running the status check.
                if (!AppUtils.isAppInstalled("com.tencent.mm")) {
                    MarketHelper.openAppStoreDetail(
                        activity,
                        String.format("market://details?id=%s", "com.tencent.mm")
                    )
                    ToastUtils.showLong(R.string.plz_install_weixin)
                    return false
                }

                val checkResult = WeChatStatus.check(activity, "YOUR_WECHAT_CHECK_APP_ID", true)

                // Only result code 1 counts as available; any other code, or an exception, falls
                // through to false.
                if (checkResult.code == 1) {
                    return true
                }
            } catch (e: Exception) {

            }
            return false
        }

        /**
         * 注册微信SDK
         */
        fun registerWeChat(context: Context) {
            try {
                val appId = "YOUR_WECHAT_APP_ID"
                val api = WXAPIFactory.createWXAPI(context, appId, true);
                api.registerApp(appId)
            } catch (e: Exception) {

            }
        }

        /**
         * 发送微信分享请求，scene 为会话或朋友圈
         */
        fun sendMessage(context: Context, message: WXMediaMessage, scene: Int): Boolean {
            val req = SendMessageToWX.Req()
            // The current time in milliseconds becomes the transaction ID, so two requests made in
            // the same millisecond get the same ID.
            req.transaction = System.currentTimeMillis().toString()
            req.message = message
            req.scene = scene
            return WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID").sendReq(req)
        }
    }
}
