/*
 * Drives MainActivity's Dart bridge methods under Robolectric and checks their JSON replies and
 * side effects: stored values, cache files, started intents, toasts, window flags, and
 * notification and permission state. Calls go through the callFromDart and dartCall helpers. For
 * methods that only start something, started() waits and then collects the launched intent.
 * Installed packages are arranged with install() before each call, because which app or store gets
 * opened depends on them.
 */
package cn.com.lorrovia

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.view.View
import cn.com.lorrovia.ui.main.MainActivity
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
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BridgeMethodsTest {
    /**
     * The getter is read fresh on each access, so it always gives the running test's application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * The activity is built on first use, so a test can install packages or grant permissions
     * before it starts. JUnit makes a new instance per test, so each test gets its own activity.
     */
    private val main: MainActivity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    private fun install(vararg packages: String) = packages.forEach {
        // A PackageInfo that holds only a package name is enough for the package manager to report
        // the app as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = it })
    }

    /** Calls a method that answers nothing and returns what it started, from the activity or the app. */
    private fun started(method: String, arguments: String): Intent? {
        main.dartCall(method, arguments)
        // The sleep gives the worker thread time to start the intent. Idling the main looper then
        // runs anything that was posted there.
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        // The start may go through either context, so the activity is checked first and then the
        // application. Null means nothing was started.
        return shadowOf(main).nextStartedActivity ?: shadowOf(app).nextStartedActivity
    }

    @Test
    fun versionAndStorage() {
        assertEquals("""{"value":"1.0.0"}""", main.callFromDart("getAppVersion"))
        assertEquals("""{"value":"SUCCESS"}""", main.callFromDart("setStorage", """{"key":"token","value":"abc"}"""))
        assertEquals("""{"value":"abc"}""", main.callFromDart("getStorage", """{"key":"token"}"""))
        // After clearStorage, the key reads back as an empty string rather than an error.
        assertEquals("""{"value":"SUCCESS"}""", main.callFromDart("clearStorage", """{"key":"token"}"""))
        assertEquals("""{"value":""}""", main.callFromDart("getStorage", """{"key":"token"}"""))
        // A setStorage call without a value fails with the generic ERROR reply.
        assertEquals("""{"error":"ERROR"}""", main.callFromDart("setStorage", """{"key":"token"}"""))
    }

    @Test
    fun clearCacheDeletesBothCachesAndCacheSizeFollows() {
        // Mounting external storage lets externalCacheDir be used below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The file sits in a subdirectory, so cacheSize must count nested files: 300 bytes plus
        // the 200 below gives 500.
        File(app.cacheDir, "img/a.bin").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(300))
        File(app.externalCacheDir, "b.bin").writeBytes(ByteArray(200))
        assertEquals("""{"value":500}""", main.callFromDart("cacheSize"))
        assertEquals("""{"value":"CLEAR_CACHE_SUCCESS"}""", main.callFromDart("clearCache"))
        // Both directories must be left empty, including the img subdirectory itself.
        assertEquals(emptyList<String>(), app.cacheDir.list()!!.toList() + app.externalCacheDir!!.list()!!.toList())
        assertEquals("""{"value":0}""", main.callFromDart("cacheSize"))
    }

    @Test
    fun installedAppsAreReported() {
        install("com.eg.android.AlipayGphone")
        // Both method names take the same argument and must give the same answers.
        for (method in listOf("checkIfAppInstalled", "isAppInstalled")) {
            assertEquals("""{"value":true}""", main.callFromDart(method, """{"packageName":"com.eg.android.AlipayGphone"}"""))
            assertEquals("""{"value":false}""", main.callFromDart(method, """{"packageName":"com.unionpay"}"""))
        }
    }

    @Test
    fun openAppOpensTheUriInItsPackage() {
        assertEquals("""{"value":true}""", main.callFromDart("openApp", """{"uri":"alipays://platformapi/startapp","packageName":"com.eg.android.AlipayGphone"}"""))
        // openApp starts the intent from the application context, so the intent is read from the
        // app's shadow.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Uri.parse("alipays://platformapi/startapp"), intent.data)
        assertEquals("com.eg.android.AlipayGphone", intent.`package`)
        // A blank uri and a blank package give false and start nothing.
        assertEquals("""{"value":false}""", main.callFromDart("openApp", """{"uri":"","packageName":""}"""))
        assertNull(shadowOf(app).nextStartedActivity)
        // no installed app handles the uri
        shadowOf(app).checkActivities(true)
        assertEquals("""{"value":false}""", main.callFromDart("openApp", """{"uri":"unknownapp://x","packageName":"com.unknown"}"""))
    }

    @Test
    fun doPayOpensTheAppOrItsStorePage() {
        install("com.unionpay")
        val open = started("doPay", """{"packageName":"com.unionpay","urlScheme":"upwallet://pay?id=1"}""")!!
        // An installed target gets the urlScheme as its data, restricted to the target's own
        // package.
        assertEquals("upwallet://pay?id=1" to "com.unionpay", open.dataString to open.`package`)

        install("com.oppo.market", "com.huawei.appmarket")
        val store = started("doPay", """{"packageName":"com.chinatelecom.bestpayclient","urlScheme":""}""")!!
        assertEquals("market://details?id=com.chinatelecom.bestpayclient" to "com.huawei.appmarket", store.dataString to store.`package`)

        // without WeChat its store page opens instead, with a hint
        val wechat = started("doPay", """{"packageName":"com.tencent.mm","urlScheme":"weixin://"}""")!!
        assertEquals("market://details?id=com.tencent.mm", wechat.dataString)
        // Only the store intent may have been started, from either context.
        assertNull(shadowOf(app).nextStartedActivity ?: shadowOf(main).nextStartedActivity)
        assertEquals("请先安装微信", latestToast())
    }

    @Test
    fun samsungStoreGetsItsOwnUri() {
        install("com.sec.android.app.samsungapps")
        val store = started("doPay", """{"packageName":"com.unionpay","urlScheme":""}""")!!
        assertEquals("samsungapps://ProductDetail/com.unionpay", store.dataString)
        assertEquals("samsungapps://ProductDetail/cn.com.lorrovia", started("gotoAppStoreRating", "{}")!!.dataString)
    }

    @Test
    fun gotoAppStoreOpensThisAppInTheFirstStore() {
        install("com.coolapk.market", "com.xiaomi.market")
        for (method in listOf("gotoAppStore", "gotoAppStoreRating")) {
            // With two stores installed, both methods reply SUCCESS and open this app's own
            // details page in the expected store, starting it from the activity.
            assertEquals("""{"value":"SUCCESS"}""", main.callFromDart(method))
            val intent = shadowOf(main).nextStartedActivity
            assertEquals("market://details?id=cn.com.lorrovia" to "com.xiaomi.market", intent.dataString to intent.`package`)
        }
    }

    @Test
    fun linksAndMapsOpenOutside() {
        assertEquals("""{"value":"SUCCESS"}""", main.callFromDart("openInOuterBrowser", """{"url":"https://news.example/1"}"""))
        assertEquals("https://news.example/1", shadowOf(main).nextStartedActivity.dataString)
        val baidu = started("navigateWithBaiDuMap", """{"uri":"baidumap://map/direction?destination=31.2,121.4"}""")!!
        assertEquals("baidumap://map/direction?destination=31.2,121.4", baidu.dataString)
        // The map link is opened as a browsable intent carrying the uri unchanged.
        assertTrue(baidu.hasCategory(Intent.CATEGORY_BROWSABLE))
        val amap = started("navigateWithGaoDeMap", """{"uri":"amapuri://route/plan/?dlat=31.2"}""")!!
        // This map intent is pinned to its package even though nothing installed that package
        // here.
        assertEquals("amapuri://route/plan/?dlat=31.2" to "com.autonavi.minimap", amap.dataString to amap.`package`)
    }

    @Test
    fun statusBarTextColorSetsOrClearsTheLightStatusBarFlag() {
        val decor = main.window.decorView
        main.dartCall("setStatusBarTextColor", """{"color":"light"}""")
        // The flag changes only after the call has run, so the test polls for it. "light" sets
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives dark icons.
        waitUntil("dark icons") { decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0 }
        main.dartCall("setStatusBarTextColor", """{"color":"dark"}""")
        // "dark" clears the same flag again.
        waitUntil("light icons") { decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == 0 }
    }

    @Test
    fun notificationsLocationPermissionAndSettings() {
        assertEquals("""{"value":true}""", main.callFromDart("checkPushNotificationUsability"))
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        assertEquals("""{"value":false}""", main.callFromDart("checkPushNotificationUsability"))

        assertEquals("""{"isLocationPermissionGranted":false}""", main.callFromDart("checkLocationPermission"))
        // Both fine and coarse location must be granted before the check turns true.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals("""{"isLocationPermissionGranted":true}""", main.callFromDart("checkLocationPermission"))

        val settings = started("openSetting", "{}")!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:cn.com.lorrovia", settings.dataString)
        // Opening the settings page leaves MainActivity running.
        assertFalse(main.isFinishing)
    }
}
