package cn.com.lorrovia

import cn.com.lorrovia.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: starts App and MainActivity, then plays Dart's part for the calls in
 * -Dcalls ("method {json}", several separated by ";") and prints each reply. Left out of the
 * normal test run (app/pom.xml); run it with -Dtest=BridgeCall.
 */
@RunWith(RobolectricTestRunner::class)
class BridgeCall {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val calls = System.getProperty("calls", "getAppVersion")
        for (call in calls.split(";")) {
            val method = call.trim().substringBefore(' ')
            val arguments = call.trim().substringAfter(' ', "").ifBlank { null }
            println("$method ${arguments ?: ""} -> ${activity.callFromDart(method, arguments)}")
        }
    }
}
