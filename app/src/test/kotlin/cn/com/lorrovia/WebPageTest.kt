/*
 * Robolectric tests that drive WebActivity, and the bridge calls on MainActivity that open it,
 * through shadows instead of a real browser. The open helper starts WebActivity with a "data"
 * bundle that holds the url and the isShowTitleBar flag. The web helper exposes the shadow web
 * view so a test can call its WebViewClient and WebChromeClient callbacks and read the loaded URL
 * and back invocations. Each test feeds in page messages, Dart calls, activity results or client
 * callbacks, then checks the JSON replies, started intents, recorded broadcasts and view
 * visibility. Replies that arrive later are awaited, and started activities are polled with
 * waitUntil.
 */
package cn.com.lorrovia

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.widget.TextView
import app.intent.IntentActions
import cn.com.lorrovia.ui.main.MainActivity
import cn.com.lorrovia.ui.web.WebActivity
import io.flutter.plugins.webviewflutter.view.WVJBWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun open(url: String?, showTitleBar: Boolean = true): WebActivity {
        val intent = Intent(app, WebActivity::class.java)
        // A null url adds no "data" extra at all, which is the bare intent that
        // bridgeMethodsOpenAndCloseTheWebScreen expects from openWebPageWithoutUrl.
        if (url != null) intent.putExtra("data", Bundle().apply {
            putBoolean("isShowTitleBar", showTitleBar)
            putString("url", url)
        })
        // setup() runs the activity through create, start and resume, so the first URL has already
        // been handed to the web view when this returns.
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    private val WebActivity.web get() = shadowOf(findViewById<WVJBWebView>(R.id.webView))

    /**
     * The shadow application keeps every broadcast sent during the test, so counts here include
     * all sends since the test began, not only the latest one.
     */
    private fun broadcasts(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }

    @Test
    fun pageMessagesReachTheirActionsAndGetTheirReplies() {
        val activity = open("https://shop.example/page")
        // setStorage must run first: getStorage then reads back the value "b" written under key
        // "a".
        assertEquals("""{"value":"SUCCESS"}""", activity.pageCall("""{"functionName":"setStorage","params":{"key":"a","value":"b"}}""").await())
        assertEquals("""{"value":"b"}""", activity.pageCall("""{"functionName":"getStorage","params":{"key":"a"}}""").await())

        // no functionName: swallowed, never answered
        val swallowed = activity.pageCall("""{"params":{"key":"a"}}""")
        // Idling, sleeping 100 ms and idling again gives a reply posted from another thread time
        // to reach the main looper, so a null value afterwards means no answer came.
        ShadowLooper.idleMainLooper()
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        assertNull(swallowed.value)
        assertEquals("""{"error":"ERROR"}""", activity.pageCall("not json").await())

        // gotoFlutterPage both forwards its params as the "arguments" string of one broadcast and
        // sends exactly one close-web-page broadcast.
        assertEquals("""{"value":"SUCCESS"}""", activity.pageCall("""{"functionName":"gotoFlutterPage","params":{"route":"/card"}}""").await())
        assertEquals("""{"route":"/card"}""", broadcasts(IntentActions.ACTION_GOTO_FLUTTER_PAGE).single().getStringExtra("arguments"))
        assertEquals(1, broadcasts(IntentActions.ACTION_CLOSE_WEB_PAGE).size)
    }

    @Test
    fun screenShowsThePageTitleAndLoadingStateAndGoesBack() {
        // The controller is kept rather than only the activity because newIntent below has to be
        // delivered through it.
        val controller = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java)
            .putExtra("data", Bundle().apply { putBoolean("isShowTitleBar", true); putString("url", "https://shop.example/page") })).setup()
        val activity = controller.get()
        assertEquals("https://shop.example/page", activity.web.lastLoadedUrl)

        activity.web.webChromeClient.onReceivedTitle(null, "Coupons")
        assertEquals("Coupons", activity.findViewById<TextView>(R.id.webTitleView).text.toString())
        // Progress 100 counts as loaded: both the loading mask and the progress bar become GONE.
        activity.web.webChromeClient.onProgressChanged(null, 100)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_mask).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)

        // The new intent carries only a url, with no isShowTitleBar, and the same activity loads
        // it.
        controller.newIntent(Intent().putExtra("data", Bundle().apply { putString("url", "https://shop.example/next") }))
        assertEquals("https://shop.example/next", activity.web.lastLoadedUrl)

        // With history, back calls goBack once and the screen stays open; with none, the same key
        // finishes the activity.
        activity.web.setCanGoBack(true)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, activity.web.goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.web.setCanGoBack(false)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dismissLoadingMaskFadesTheMaskOut() {
        val activity = open("https://shop.example/page", showTitleBar = true)
        // The message is addressed by handler name rather than by a functionName inside JSON, and
        // it carries no data.
        activity.pageCall(null, handlerName = "dismissLoadingMask")
        ShadowLooper.idleMainLooper()
        // This runs main-looper tasks due within the next 400 ms, so the fade has to finish inside
        // that window for the mask to read GONE.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_mask).visibility)
    }

    @Test
    fun closeWebPageClosesOnlyTheFocusedScreen() {
        val activity = open("https://shop.example/page")
        // This first broadcast arrives before onWindowFocusChanged(true), and the screen must
        // ignore it; only after gaining focus does the same broadcast finish it.
        app.sendBroadcast(Intent(IntentActions.ACTION_CLOSE_WEB_PAGE))
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)
        activity.onWindowFocusChanged(true)
        app.sendBroadcast(Intent(IntentActions.ACTION_CLOSE_WEB_PAGE))
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linksThatAreNotHttpOpenOutsideThePage() {
        val activity = open("https://shop.example/page")
        // A non-http scheme is reported as handled (true), and an outside activity is started with
        // that exact URI as its data.
        assertTrue(activity.web.webViewClient.shouldOverrideUrlLoading(null, "tel:10086"))
        assertEquals(Uri.parse("tel:10086"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun openWebPageAnswersThePagesLoadResult() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The reply to this Dart call stays pending across the activity start until the new page
        // reports its load result.
        val loaded = main.dartCall("openWebPage", """{"url":"https://shop.example/a","isShowTitleBar":false}""")
        // The start happens after the call returns, so the test polls until MainActivity has a
        // started intent to read.
        waitUntil("WebActivity to start") { shadowOf(main).peekNextStartedActivity() != null }
        val page = Robolectric.buildActivity(WebActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("https://shop.example/a", page.web.lastLoadedUrl)
        // Finishing the page load is what completes the pending openWebPage reply with SUCCESS.
        page.web.webViewClient.onPageFinished(null, "https://shop.example/a")
        assertEquals("""{"value":"SUCCESS"}""", loaded.await())

        val failed = main.dartCall("openWebPage", """{"url":"https://shop.example/b","isShowTitleBar":true}""")
        waitUntil("WebActivity to start") { shadowOf(main).peekNextStartedActivity() != null }
        val second = Robolectric.buildActivity(WebActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // A main-frame load error answers the pending call with the error's description text as
        // the "error" value.
        second.web.webViewClient.onReceivedError(null, mainFrame, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        assertEquals("""{"error":"net::ERR_NAME_NOT_RESOLVED"}""", failed.await())
    }

    /**
     * Marked as a main-frame request so that onReceivedError above treats the failure as the
     * page's own load result.
     */
    private val mainFrame = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://shop.example/b")
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun bridgeMethodsOpenAndCloseTheWebScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.dartCall("openWebPageWithoutUrl")
        waitUntil("WebActivity to start") { shadowOf(main).peekNextStartedActivity() != null }
        val bare = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, bare.component!!.className)
        assertNull(bare.getBundleExtra("data"))

        // The map uri is passed on as the page url, and the title bar is switched on although the
        // call did not ask for it.
        main.dartCall("navigateWithTencentWebMap", """{"uri":"https://map.example/nav"}""")
        waitUntil("WebActivity to start") { shadowOf(main).peekNextStartedActivity() != null }
        val map = shadowOf(main).nextStartedActivity.getBundleExtra("data")!!
        assertEquals("https://map.example/nav", map.getString("url"))
        assertTrue(map.getBoolean("isShowTitleBar"))

        // closeWebPage answers directly with SUCCESS and sends exactly one close-web-page
        // broadcast.
        assertEquals("""{"value":"SUCCESS"}""", main.callFromDart("closeWebPage"))
        assertEquals(1, broadcasts(IntentActions.ACTION_CLOSE_WEB_PAGE).size)
    }

    @Test
    fun selectImageAnswersThePickedImageOrCancelled() {
        val activity = open("https://shop.example/page")
        val picked = activity.pageCall("""{"functionName":"selectImage"}""")
        waitUntil("the picker to start") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        // The picker is an ACTION_PICK started for a result with request code 22, which
        // receiveResult below must match.
        assertEquals(22, request.requestCode)
        assertEquals(Intent.ACTION_PICK, request.intent.action)

        val file = File(app.cacheDir, "picked.png")
        // An 8x8 PNG is written to the cache so the picked URI points at a real file that can be
        // decoded.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val image = picked.await()!!
        // The PNG comes back re-encoded as a JPEG data URL. The prefix
        // {"value":"data:image/jpeg;base64, is 33 characters and the closing "} adds 2, so a
        // length over 60 means more than 25 characters of image data.
        assertTrue(image, image.startsWith("""{"value":"data:image/jpeg;base64,"""))
        assertTrue(image.length > 60)

        val cancelled = activity.pageCall("""{"functionName":"selectImage"}""")
        waitUntil("the picker to start") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("""{"error":"SELECT_IMAGE_CANCELLED"}""", cancelled.await())

        val gone = activity.pageCall("""{"functionName":"selectImage"}""")
        waitUntil("the picker to start") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // RESULT_OK with a file that does not exist gets the same cancelled error as a real
        // cancel.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "gone.png"))))
        assertEquals("""{"error":"SELECT_IMAGE_CANCELLED"}""", gone.await())
    }

    @Test
    fun fileChooserHandsTheChosenFileOrNullToThePage() {
        val activity = open("https://shop.example/page")
        val chosen = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { chosen.add(it) }
        // Returning true tells the web view that the page's file request is handled; the chooser
        // is started with request code 1.
        assertTrue(activity.web.webChromeClient.onShowFileChooser(null, callback, null))
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1, request.requestCode)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))

        // The same callback records both answers in order: first an array holding the one chosen
        // URI, then null for the cancel.
        activity.web.webChromeClient.onShowFileChooser(null, callback, null)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(Uri.parse("content://media/1")), chosen[0]!!.toList())
        assertNull(chosen[1])
    }

    @Test
    fun pageAudioRequestIsGrantedThroughPermissionX() {
        // Granting the audio permissions on the application first means the grant can happen
        // without showing a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)
        val activity = open("https://shop.example/page")
        var granted: Array<String>? = null
        val request = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://shop.example")
            override fun getResources() = arrayOf(RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) { granted = resources }
            override fun deny() {}
        }
        activity.web.webChromeClient.onPermissionRequest(request)
        // The grant arrives asynchronously, so the test polls until the request's grant method has
        // recorded resources.
        waitUntil("the grant") { granted != null }
        assertEquals(listOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE), granted!!.toList())
    }

    @Test
    fun alipayPageIsInterceptedAndItsReturnUrlLoadedAfterPaying() {
        val activity = open("https://shop.example/page")
        val cashier = "https://mclient.alipay.com/cashier/mobilepay.htm?alipay_exterface_invoke_assign_target=invoke_x" +
            "&alipay_exterface_invoke_assign_sign=y&return_url=https%3A%2F%2Fshop.example%2Fpaid"
        assertTrue(activity.web.webViewClient.shouldOverrideUrlLoading(activity.findViewById(R.id.webView), cashier))
        // After interception, the decoded return URL is loaded into the same web view; payment
        // handling can take a while, hence the 15-second limit.
        waitUntil("the return url", timeoutMs = 15000) { activity.web.lastLoadedUrl == "https://shop.example/paid" }
    }
}
