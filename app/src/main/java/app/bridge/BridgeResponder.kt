/*
 * Hands each result string back to the JS callback, posted to the main thread; a null callback
 * drops it.
 */
package app.bridge

import app.dispatch.MainThreadExecutor
import io.flutter.plugins.webviewflutter.view.WVJBWebView.WVJBResponseCallback

// JS侧的回调函数
class BridgeResponder(private val callback: WVJBResponseCallback<String>?): StringCallback {

    override fun onData(data: String?) {
        MainThreadExecutor.postFunctionToMain{
            callback?.onResult(data)
        }
    }
}
