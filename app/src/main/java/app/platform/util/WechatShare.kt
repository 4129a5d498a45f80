/*
 * Starts WeChat authorization through ShareSDK. The listener is set on the platform before
 * showUser, so it receives the outcome.
 */
package app.platform.util

import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK

object WechatShare {

    /**
     * 微信授权：通过ShareSDK的微信平台获取用户信息，结果回调给listener
     */
    fun loginWechat(listener: PlatformActionListener) {
        val wechat = ShareSDK.getPlatform("Wechat")
        wechat.platformActionListener = listener
        wechat.showUser(null)
    }
}
