/*
 * Sends a WeChat Pay request and replies later with WeChat's result code. run registers receiver,
 * builds a PayReq from the orderInfo argument and hands it to WechatPay.sendPayRequest. The reply
 * comes only from receiver when the pay-result broadcast arrives, or from run's catch if building
 * or sending throws.
 */
package app.action

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity

import app.bridge.StringCallback
import app.platform.util.WechatPay

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp

/**
 * The annotation is a lint hint only and does not move run off the calling thread.
 */
@WorkerThread
class WeChatPay(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @androidx.annotation.Nullable callback: StringCallback?
) : BaseAction(activity, callback) {

    companion object {
        val payResultFilter = IntentFilter("lawson.intent.action.ACTION_WECHAT_PAY_RESULT")
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {


            try {
                // Unregistering first means each registration answers one broadcast.
                unregisterPayResultReceiver()
                val extras: Bundle? = intent?.getBundleExtra("result")
                val payResp = PayResp()
                payResp.fromBundle(extras)
                // errCode goes out as value, so 0 is success and a cancellation (-2) or failure
                // (-1) is still a value, not an error.
                response.addProperty("value", payResp.errCode)
                sendResponse(response)
            } catch (e: Exception) {
                response.addProperty("error", "ERROR")
                sendResponse(response)
            }


        }

    }

    override fun run() {
        try {

            registerPayResultReceiver()
            val orderInfo = arguments.get("orderInfo").asJsonObject
            // Gson fills PayReq by field name, so orderInfo keys must be named like partnerId,
            // prepayId, nonceStr, timeStamp and sign.
            val req = Gson().fromJson(orderInfo, PayReq::class.java)
            // appId and packageValue are set here, overriding anything orderInfo supplied for
            // them.
            req.appId = "YOUR_WECHAT_APP_ID"
            req.packageValue = "Sign=WXPay"
            WechatPay.sendPayRequest(activity, req)
        } catch (e: Exception) {
            unregisterPayResultReceiver()
            response.addProperty("error", "ERROR")
            sendResponse(response)
        }
    }

    private fun registerPayResultReceiver() {
        activity.registerReceiver(receiver, WeChatPay.payResultFilter)
    }

    private fun unregisterPayResultReceiver() {
        activity.unregisterReceiver(receiver)
    }


}
