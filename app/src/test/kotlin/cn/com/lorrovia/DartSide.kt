package cn.com.lorrovia

import cn.com.lorrovia.ui.main.MainActivity
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper

/** Plays Dart's side: one call on the bridge channel, waiting for the reply on the main looper. */
fun MainActivity.callFromDart(method: String, argumentsJson: String?, timeoutMs: Long = 5000): String? {
    var reply: Any? = null
    var answered = false
    val handled = dartExecutor.callFromDart("lawson.flutter_bridge.channel", MethodCall(method, argumentsJson)) {
        reply = it
        answered = true
    }
    assertTrue("no handler on the channel", handled)
    val end = System.currentTimeMillis() + timeoutMs
    while (!answered && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(5)
    }
    assertTrue("no reply to $method", answered)
    return reply as String?
}
