/*
 * Prepares WebViews for the app's pages. configureWebView turns on JavaScript, DOM storage and
 * media that plays without a user gesture. registerSrsBridge ties a WVJBWebView's named handler to
 * a WebViewBridgeHandler for the given activity.
 */
package app.platform.util

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import app.bridge.WebViewBridgeHandler
import app.constants.FunctionNames
import io.flutter.plugins.webviewflutter.view.WVJBWebView

object WebViewUtil {

    @SuppressLint("SetJavaScriptEnabled")
    fun configureWebView(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = false
        }
    }

    /**
     * Each page message on "srsBridge" goes to WebViewBridgeHandler, which answers through the
     * page's callback.
     */
    fun registerSrsBridge(activity: FragmentActivity, webView: WVJBWebView) {
        // Each call makes a new handler bound to this activity, so each registered view gets its
        // own.
        val bridgeHandler = WebViewBridgeHandler(activity)
        webView.registerHandler(FunctionNames.SRS_BRIDGE) { data, callback ->
            bridgeHandler.handleJsMessage(data, callback)
        }
    }
}
