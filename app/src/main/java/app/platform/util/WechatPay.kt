/*
 * Sends a filled-in PayReq to WeChat through an API object created and registered for the
 * request's own appId, and returns sendReq's result.
 */
package app.platform.util

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WechatPay {

    /**
     * WeChat answers in cn.com.lorrovia.wxapi.WXPayEntryActivity.
     */
    fun sendPayRequest(context: Context, req: PayReq): Boolean {
        val api = WXAPIFactory.createWXAPI(context, req.appId)
        api.registerApp(req.appId)
        return api.sendReq(req)
    }
}
