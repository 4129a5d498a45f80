/*
 * Two entry points for WebView bridge messages, one for strings sent from native and one for
 * strings from JS, each with an optional reply callback; only the JS path accepts null data.
 */
package app.bridge

import io.flutter.plugins.webviewflutter.view.WVJBWebView

interface WebViewBridge {

    fun handleNativeMessage(
        dataFromNativeString: String,
        callback: WVJBWebView.WVJBResponseCallback<String>?
    )

    fun handleJsMessage(
        dataFromJsString: String?,
        callback: WVJBWebView.WVJBResponseCallback<String>?
    )
}
