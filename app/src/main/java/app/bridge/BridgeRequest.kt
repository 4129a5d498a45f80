/*
 * Splits a JS bridge payload into function name and params, dispatches them through
 * NativeMethodRouter with a BridgeResponder around the JS callback, and for GOTO_FLUTTER_PAGE then
 * broadcasts a close-web-page intent.
 */
package app.bridge

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.constants.FunctionNames
import com.google.gson.JsonObject
import io.flutter.plugins.webviewflutter.view.WVJBWebView.WVJBResponseCallback

class BridgeRequest(
    private val activity: FragmentActivity,
    val dataJSON: JsonObject,
    val callback: WVJBResponseCallback<String>?
) {
    val responseData = JsonObject();

    fun execute() {
        try {
            val functionName = dataJSON.get("functionName").asString
            // An absent params key yields an empty object, so routed handlers never get null
            // params.
            val params: JsonObject = if (dataJSON.get("params") == null) {
                JsonObject()
            } else {
                dataJSON.get("params").asJsonObject
            }

            NativeMethodRouter.dispatchMethod(functionName, activity, params, BridgeResponder(callback))
            // 特殊处理
            if (functionName == FunctionNames.GOTO_FLUTTER_PAGE) {
                val intent = Intent("lawson.intent.action.ACTION_CLOSE_WEB_PAGE")
                activity.sendBroadcast(intent)
            }

        } catch (e: Exception) {
            // A missing functionName also lands here, and the JS callback is then never answered.
            e.printStackTrace()
        }
    }

}
