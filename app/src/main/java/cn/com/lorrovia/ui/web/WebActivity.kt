/*
 * Hosts a bridged WebView page whose URL and title-bar flag arrive in the launching intent's
 * "data" bundle, and reloads the page when a new intent is delivered. While the page loads, a
 * Timer feeds a Handler that animates an ellipsis on a loading mask. The page ends that animation
 * by calling the bridge handler dismissLoadingMask, and full progress hides the progress bar and
 * either the mask or the title bar. The chrome and view clients send microphone requests through
 * PermissionX, file uploads through an external chooser, non-web schemes to other apps and payment
 * URLs through the Alipay SDK. Activity results are dispatched by request code to the file chooser
 * path or to WebPresenter, and load outcomes and close requests travel as broadcasts.
 */
package cn.com.lorrovia.ui.web

import android.Manifest
import android.annotation.TargetApi
import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.DecelerateInterpolator
import android.webkit.PermissionRequest
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import app.action.SecondaryWebViewAction

import app.platform.util.ImagePicker
import app.platform.util.StatusBarUtil
import app.platform.util.WebViewUtil

import cn.com.lorrovia.R
import cn.com.lorrovia.ui.web.WebContract.WebContractView

import com.alipay.sdk.app.H5PayCallback
import com.alipay.sdk.app.PayTask

import com.permissionx.guolindev.PermissionX

import io.flutter.plugins.webviewflutter.view.WVJBWebView

import logging.core.Logger

import java.util.Timer
import java.util.TimerTask

class WebActivity : FragmentActivity(), WebContractView {

    /**
     * Set by extractUrl on every create or new intent, together with showTitleBar; null means no
     * page is loaded.
     */
    private var url: String? = null

    /**
     * Read from the intent bundle; false lets content draw under the status bar and makes full
     * progress hide the title bar instead of the mask.
     */
    private var showTitleBar = false

    /**
     * Pending upload callback from onShowFileChooser; handleFileChooserResult must answer it
     * exactly once and then clear it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Mirrors window focus so the close broadcast only acts on the instance currently in front.
     */
    private var windowFocused: Boolean = false

    private var presenter: WebPresenter = WebPresenter()

    /**
     * One Timer per activity; a cancelled Timer cannot schedule again, so the ellipsis animation
     * runs only for the first load.
     */
    private val timer: Timer = Timer()

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (windowFocused) {
                when (intent?.action) {
                    "lawson.intent.action.ACTION_CLOSE_WEB_PAGE" -> performBack()
                }
            }
        }
    }

    // Cycles the loading mask ellipsis between one, two and three dots.
    var handler: Handler? = object : Handler() {

        // Built with the no-argument constructor while the activity is constructed, so messages
        // posted from the Timer thread are handled on the main looper, where views may be touched.
        override fun handleMessage(msg: Message) {
            // The counter starts at 1, so ticks 1, 2, 3 and 4 show ".", "..", "..." and then "."
            // again.
            val num = (msg.obj as Int) % 3
            when (num) {
                1 -> {
                    findViewById<TextView>(R.id.loading_mask_ellipsis).text = "."
                }
                2 -> {
                    findViewById<TextView>(R.id.loading_mask_ellipsis).text = ".."
                }
                0 -> {
                    findViewById<TextView>(R.id.loading_mask_ellipsis).text = "..."
                }
            }
            super.handleMessage(msg)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Below API 23 the title is removed explicitly, and requestFeature has to run before
        // setContentView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window.requestFeature(Window.FEATURE_NO_TITLE)
        }
        StatusBarUtil.setStatusBarLight(this)
        setContentView(R.layout.activity_web)
        WebViewUtil.configureWebView(findViewById(R.id.webView))
        WebViewUtil.registerSrsBridge(this, findViewById(R.id.webView))

        // Must come before the check below, because extractUrl also sets showTitleBar.
        url = extractUrl(intent)

        if (!showTitleBar) {
            clearFitsSystemWindows()
        }

        // Clients are installed before loadPage so the first load already reports progress, title
        // and errors.
        setupWebView()

        setupListeners()

        loadPage(url)

        registerCloseReceiver()
    }

    private fun unregisterCloseReceiver() {
        unregisterReceiver(closeReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterCloseReceiver()
        findViewById<WVJBWebView>(R.id.webView).destroy()
        // Dropping the handler and cancelling the timer stops further ticks from touching views of
        // the destroyed activity.
        handler = null
        timer.cancel()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            windowFocused = true
        } else {
            windowFocused = false
        }
    }

    private fun performBack() {
        onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView history and closes the activity only when there is
            // none.
            return if (findViewById<WVJBWebView>(R.id.webView).canGoBack()) {
                findViewById<WVJBWebView>(R.id.webView).goBack(); false
            } else {
                performBack(); true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A reused instance reloads with the new URL, but the layout decision from onCreate is not
        // redone and the loading mask and timer are not restarted.
        url = extractUrl(intent)
        loadPage(url)
    }

    private fun hideLoadingMask() {
        // Without a title bar, full progress only hides the bar and leaves the mask for the page's
        // dismissLoadingMask call; with a title bar the mask is hidden at once.
        if (!showTitleBar) {
            hideTitleBar()
        } else {
            findViewById<View>(R.id.loading_mask).visibility = View.GONE
        }
    }

    private fun fadeOutLoadingMask() {
        // Fades the mask over 300 ms, then sets it to GONE so it no longer takes space or touches.
        val animator = ObjectAnimator.ofFloat(findViewById<View>(R.id.loading_mask), "alpha", 1.0f, 0.0f)
        animator.duration = 300
        animator.interpolator = DecelerateInterpolator()
        animator.repeatCount = 0
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                findViewById<View>(R.id.loading_mask).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {}

        })
        animator.start()
    }

    private fun hideTitleBar() {
        findViewById<View>(R.id.title_bar).visibility = View.GONE
    }

    private fun clearFitsSystemWindows() {
        // The layout root is the first child of the content frame; turning off fitsSystemWindows
        // lets it extend under the status bar.
        val rootView = (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        rootView.setFitsSystemWindows(false)
    }

    private fun extractUrl(intent: Intent?): String? {
        var url: String? = null
        // Expects keys "isShowTitleBar" and "url" in the bundle; without the bundle the URL is
        // null and showTitleBar keeps its previous value.
        val bundle: Bundle? = intent?.getBundleExtra("data")
        Logger.e("WebData: $bundle")
        if (bundle != null) {
            showTitleBar = bundle.getBoolean("isShowTitleBar")
            url = bundle.getString("url")
        }
        return url
    }

    private fun setupListeners() {
        // The return icon steps back through page history, while btn_back below always closes the
        // activity.
        findViewById<ImageView>(R.id.iv_return).setOnClickListener {
            if (findViewById<WVJBWebView>(R.id.webView).canGoBack()) {
                findViewById<WVJBWebView>(R.id.webView).goBack()
            } else {
                performBack()
            }
        }
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            performBack()
        }
        findViewById<ProgressBar>(R.id.progressBar).max = 100
        // Called by the page over the bridge when it is ready; cancelling the timer here ends the
        // ellipsis animation for good.
        findViewById<WVJBWebView>(R.id.webView).registerHandler("dismissLoadingMask"
        ) { _, _ ->
            fadeOutLoadingMask()
            timer.cancel()
        }
        startProgressTimer()
    }

    private fun setupWebView() {
        findViewById<WVJBWebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest?) {
                // Only audio capture is acted on, by asking for RECORD_AUDIO and
                // MODIFY_AUDIO_SETTINGS; other resources get no answer.
                for (p in request!!.resources) {
                    if (p != null) {
                        when (p) {
                            PermissionRequest.RESOURCE_AUDIO_CAPTURE -> {
                                PermissionX.init(this@WebActivity)
                                        .permissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)
                                        .request(PermissionGrantCallback(request))
                            }
                            else -> {
                            }
                        }
                    }
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Reaching 100 hides the loading UI, and the value is still written to the bar
                // afterwards.
                if (newProgress == 100) {
                    hideLoadingMask()
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
                findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                Logger.e("newProgress: $newProgress")
            }

            override fun onReceivedTitle(webView: WebView?, title: String?) {
                // Null or empty titles keep the previous text.
                if (title != null && title.isNotEmpty()) {
                    findViewById<TextView>(R.id.webTitleView).text = title
                }
            }

            override fun onShowFileChooser(webView: WebView?,
                                           filePathCallback: ValueCallback<Array<Uri>>?,
                                           fileChooserParams: FileChooserParams?): Boolean {
                // Returning true tells the WebView that this activity will deliver the result
                // through the stored callback.
                this@WebActivity.filePathCallback = filePathCallback
                openFileChooser()
                return true
            }
        }
        findViewById<WVJBWebView>(R.id.webView).webViewClient = WebUrlClient()
    }

    private fun loadPage(url: String?) {
        // A null URL leaves the WebView unchanged.
        url?.run {
            findViewById<WVJBWebView>(R.id.webView).loadUrl(url)
        }
    }

    @TargetApi(21)
    private fun handleFileChooserResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (filePathCallback == null) return
        var results: Array<Uri>? = null
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val dataString = data.dataString
                val clipData = data.clipData
                // A multi-select result yields one URI per clip item; for example, three items
                // give a three-element array.
                if (clipData != null) {
                    results = arrayOfNulls<Uri>(clipData.itemCount) as Array<Uri>
                    for (i in 0 until clipData.itemCount) {
                        val item = clipData.getItemAt(i)
                        results[i] = item.uri
                    }
                }
                // A single data URI, when present, replaces any clip list gathered above. A
                // cancelled or empty result leaves results null, which the WebView treats as no
                // file chosen.
                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
        }
        filePathCallback!!.onReceiveValue(results)
        // Cleared so that a later result cannot call the callback that was already answered.
        filePathCallback = null
    }

    private fun openFileChooser() {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        // Request code 1 sends the result to handleFileChooserResult from onActivityResult.
        startActivityForResult(Intent.createChooser(i, "File Browser"), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Branches are matched in order, so ImagePicker.REQUEST_CODE wins if it equals one of the
        // literal codes; code 24 only broadcasts and passes no result data.
        when (requestCode) {
            ImagePicker.REQUEST_CODE -> presenter.handleImageResult(resultCode, data)
            23 -> presenter.handleContactResult(resultCode, data)
            24 -> sendBroadcast(Intent("lawson.intent.action.SEND_TAKE_PHOTO_RESULT"))
            1 -> {
                handleFileChooserResult(requestCode, resultCode, data)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Inner representation of WebViewClient class.
     */
    inner class WebUrlClient : WebViewClient() {

        /**
         * The return_url of the most recent intercepted payment URL; the pay callback reads this
         * field when it runs, not when it is created.
         */
        private var returnUrl: String? = null

        // Intentionally neither proceeds nor cancels.
        override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?,
                                        sslError: SslError?) {
        }

        override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
            try {
                // Any scheme other than http or https, such as tel:, is handed to another app in a
                // new task.
                if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(i)
                    return true
                }
            } catch (e: Exception) {
                // If opening fails, the load is still consumed so the WebView does not try the
                // scheme itself.
                return true
            }

            // The Alipay SDK decides whether it takes over the URL as a payment page; its callback
            // reloads the saved returnUrl in this WebView.
            val isIntercepted = PayTask(this@WebActivity)
                    .payInterceptorWithUrl(url, true, H5PayCallback {
                        if (!TextUtils.isEmpty(returnUrl)) {
                            webView?.loadUrl(returnUrl.toString())
                        }
                    })

            // Saved after the SDK call returns, from the URL's return_url query parameter.
            if (isIntercepted) {
                returnUrl = if (url != null) getQueryParam(url, "return_url") else null
            }

            return isIntercepted || super.shouldOverrideUrlLoading(webView, url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            sendLoadResult("SUCCESS")
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // Only main-frame failures are reported, as the error description text; failing
            // subresources are ignored.
            if (request?.isForMainFrame == true) sendLoadResult(error?.description.toString())
        }

        private fun getQueryParam(url: String, key: String): String? {
            val uri = Uri.parse(url)
            return Uri.decode(uri.getQueryParameter(key))
        }
    }

    // Posts an increasing counter every 300 ms to animate the loading ellipsis.
    private fun startProgressTimer() {
        var time = 1
        // Runs on the Timer's own thread, so it only posts to the handler, which is null after
        // onDestroy.
        timer.schedule(object : TimerTask() {
            override fun run() {
                val message = Message()
                message.what = 1
                message.obj = time
                handler?.sendMessage(message)
                time++
            }
        }, 0, 300)
    }

    // SecondaryWebViewAction waits for the page's load result.
    private fun sendLoadResult(loadResult: String) {
        val intent = Intent("lawson.intent.action.ACTION_SECONDARY_WEBVIEW_LOADING_RESULT")
        intent.putExtra(SecondaryWebViewAction.EXTRA_LOAD_RESULT, loadResult)
        sendBroadcast(intent)
    }

    private fun registerCloseReceiver() {
        val filter = IntentFilter("lawson.intent.action.ACTION_CLOSE_WEB_PAGE")
        registerReceiver(closeReceiver, filter)
    }

    companion object {
        const val GO_BACK_H5 = "goBackH5"
        const val REDIRECT_URL = "redirectUrl"
        const val PARAMS = "params"
        const val METHOD = "method"
        const val DATA = "data"
    }
}
