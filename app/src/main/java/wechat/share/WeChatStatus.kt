package wechat.share

import android.content.Context
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Whether WeChat can take this app's requests: code 1 when it is installed and supports the SDK's
 * API, 2 when it is not installed, 3 when it is too old.
 */
class WeChatStatus private constructor(val code: Int) {
    companion object {
        fun check(context: Context, appId: String, checkSignature: Boolean): WeChatStatus {
            val api = WXAPIFactory.createWXAPI(context, appId, checkSignature)
            return WeChatStatus(
                when {
                    !api.isWXAppInstalled -> 2
                    api.wxAppSupportAPI < Build.MIN_SDK_INT -> 3
                    else -> 1
                }
            )
        }
    }
}
