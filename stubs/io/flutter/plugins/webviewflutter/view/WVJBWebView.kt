// Stand-in (stubs/): a WebView with a JavaScript bridge. The page's script runs in the renderer,
// which is not rebuilt here; it reaches the app through callHandler (exposed to the page as
// "WVJBInterface"), and each handler's reply goes back to the page as WVJBBridge.reply(id, data).
package io.flutter.plugins.webviewflutter.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

open class WVJBWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    fun interface WVJBResponseCallback<T> {
        fun onResult(result: T?)
    }

    fun interface WVJBHandler<T, R> {
        fun handler(data: T?, callback: WVJBResponseCallback<R>?)
    }

    private val handlers = HashMap<String, WVJBHandler<String, String>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        addJavascriptInterface(this, "WVJBInterface")
    }

    fun registerHandler(handlerName: String, handler: WVJBHandler<String, String>) {
        handlers[handlerName] = handler
    }

    /** The entry the page's script calls. Runs the handler on the main thread. */
    @JavascriptInterface
    fun callHandler(handlerName: String, data: String?, callbackId: String) {
        mainHandler.post {
            handlers[handlerName]?.handler(data) { result ->
                mainHandler.post {
                    evaluateJavascript("WVJBBridge.reply(${JSONObject.quote(callbackId)}, ${JSONObject.quote(result)})", null)
                }
            }
        }
    }
}
