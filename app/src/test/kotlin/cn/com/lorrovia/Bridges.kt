package cn.com.lorrovia

import cn.com.lorrovia.ui.main.MainActivity
import cn.com.lorrovia.ui.web.WebActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugins.webviewflutter.view.WVJBWebView
import org.json.JSONArray
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import android.widget.TextView

/** Runs the main looper until [done] holds (actions run on the thread pool, replies on main). */
fun waitUntil(what: String, timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(5)
    }
    assertTrue("timed out waiting for $what", done())
}

/** A bridge call's reply; await() waits for it. */
class Reply(private val what: String, private val arrived: (Reply) -> Boolean) {
    var value: String? = null

    fun await(): String? {
        waitUntil(what) { arrived(this) }
        return value
    }
}

/** Plays Dart's side: one call on the bridge channel. */
fun MainActivity.dartCall(method: String, argumentsJson: String? = null): Reply {
    var answered = false
    val reply = Reply(method) { answered }
    val handled = dartExecutor.callFromDart("lawson.flutter_bridge.channel", MethodCall(method, argumentsJson)) {
        reply.value = it as String?
        answered = true
    }
    assertTrue("no handler on the channel", handled)
    return reply
}

fun MainActivity.callFromDart(method: String, argumentsJson: String? = null) = dartCall(method, argumentsJson).await()

private var callbackIds = 0

/** Plays the page's script: one message through the WVJBWebView stand-in's entry. */
fun WebActivity.pageCall(data: String?, handlerName: String = "srsBridge"): Reply {
    val shadow = shadowOf(findViewById<WVJBWebView>(R.id.webView))
    val callbackId = "cb${++callbackIds}"
    (shadow.getJavascriptInterface("WVJBInterface") as WVJBWebView).callHandler(handlerName, data, callbackId)
    return Reply("$handlerName $data") { reply ->
        val js = shadow.lastEvaluatedJavascript
        (js != null && js.contains("\"$callbackId\"")).also {
            if (it) reply.value = JSONArray("[" + js.substringAfter("(").removeSuffix(")") + "]").getString(1)
        }
    }
}

/** The text of the latest toast (utilcode's ToastUtils shows it in its own view). */
fun latestToast(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
