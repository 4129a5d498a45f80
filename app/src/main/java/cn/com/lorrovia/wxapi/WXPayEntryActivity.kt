/*
 * Receives WeChat's pay callback intent and hands it to the SDK, which calls back onReq or onResp.
 * Each response is rebroadcast under ACTION_WECHAT_PAY_RESULT.
 */
package cn.com.lorrovia.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.intent.IntentActions
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat returns pay results here; the result goes to WeChatPay as a broadcast.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(intent, this)
        // Finishing right after handleIntent keeps this entry screen from staying open.
        finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        val bundle = Bundle()
        // A null response still sends a broadcast, with an empty bundle.
        resp?.toBundle(bundle)
        val intent = Intent(IntentActions.ACTION_WECHAT_PAY_RESULT)
        intent.putExtra("result", bundle)
        sendBroadcast(intent)
    }
}
