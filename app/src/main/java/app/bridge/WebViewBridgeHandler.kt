package app.bridge

import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import io.flutter.plugins.webviewflutter.view.WVJBWebView
import timber.log.Timber

class WebViewBridgeHandler(private val activity: FragmentActivity) : WebViewBridge {

    override fun handleNativeMessage(dataFromNativeString: String, callback: WVJBWebView.WVJBResponseCallback<String>?) {
        Timber.e("dataFromNativeString: $dataFromNativeString")
        // The native message is echoed back unchanged.
        callback?.onResult(dataFromNativeString)
    }

    override fun handleJsMessage(dataFromJsString: String?, callback: WVJBWebView.WVJBResponseCallback<String>?) {
        Timber.e("receiveMessageFromJs: $dataFromJsString")
        // The JS payload must be a JSON object. Null, malformed or non-object input is answered
        // with an error, before any request is built.
        val jsonObject = try {
            JsonParser.parseString(dataFromJsString).asJsonObject
        } catch (e: Exception) {
            callback?.onResult("{\"error\":\"ERROR\"}")
            return
        }
        BridgeRequest(activity, jsonObject, callback).execute()
    }

}
