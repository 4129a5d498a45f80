/*
 * Checks that the app and MainActivity start under Robolectric and that App.getInstance is the
 * running Application. It also checks that a Dart-style setStorage followed by getStorage
 * round-trips "42" under the key "member".
 */
package cn.com.lorrovia

import cn.com.lorrovia.application.App
import cn.com.lorrovia.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appAndMainActivityStartAndDartCallsReachTheActions() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance())

        // The getStorage call below reads what this call stored, so the two calls must run in this
        // order.
        assertEquals("""{"value":"SUCCESS"}""", activity.callFromDart("setStorage", """{"key":"member","value":"42"}"""))
        assertEquals("""{"value":"42"}""", activity.callFromDart("getStorage", """{"key":"member"}"""))
    }
}
