/*
 * Robolectric tests for the scan-to-purchase flow. Dart opens a store scanner, and a scanned store
 * code leads to two lookups and then the commodity scanner. Scanned barcodes are then looked up
 * and added to a cart kept in the preference cache. Network calls go to a test server whose
 * handler runs on its own threads, so recorded requests are collected under a lock. Later tests
 * cover the cart screen's menu, ApiClient's cookie handling and retries, and CommonDialog on its
 * own.
 */
package cn.com.lorrovia

import android.Manifest
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.cache.PreferenceCache
import app.network.ApiClient
import cn.com.lorrovia.ui.main.MainActivity
import cn.com.lorrovia.ui.scan_code_purchase.ScanCommodityBarcodeActivity
import cn.com.lorrovia.ui.scan_code_purchase.ScanStoreQRCodeActivity
import cn.com.lorrovia.ui.web.WebActivity
import cn.com.lorrovia.view.CommonDialog
import com.google.android.material.badge.BadgeDrawable
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScanPurchaseTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Read through a getter so each use goes to the PreferenceCache singleton rather than to a
     * value captured at construction.
     */
    private val cache get() = PreferenceCache.getInstance()

    /**
     * Store lookup answer with status 100 and one store; its id 7 becomes the storeId extra, and
     * its storePrefix field carries no S1.
     */
    private val store = json("""{"status":100,"msg":"ok","totalCount":1,"list":[{"id":7,"storeName":"Lawson Xujiahui","storePrefix":"","companyId":8}]}""")

    /**
     * Commodity answer for barcode 4006381333931; the status picks the branch under test, 100 for
     * a found item and 101, 105 or 509 for the other paths.
     */
    private fun commodity(status: Int, name: String = "Onigiri") =
        json("""{"status":$status,"msg":"","data":{"barCode":"4006381333931","commodityName":"$name","salePrice":6.5,"promotion":[]}}""")

    private fun openStoreScanner(): ScanStoreQRCodeActivity =
        Robolectric.buildActivity(ScanStoreQRCodeActivity::class.java).setup().get()

    @Test
    fun openScanCodePurchaseEmptiesTheCartAndOpensTheStoreScanner() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A non-empty cart is planted first, so the test can show that opening the flow clears it.
        cache.putString("scanCodePurchaseCart", "[{}]")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.dartCall("openScanCodePurchase")
        waitUntil("the store scanner") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(ScanStoreQRCodeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals("", cache.getString("scanCodePurchaseCart"))
    }

    @Test
    fun storeCodeFetchesStoreAndConfigThenOpensTheCommodityScanner() {
        val paths = mutableListOf<String>()
        TestServer.serve {
            synchronized(paths) { paths.add(it.path!!) }
            if (it.path!!.startsWith("/api/getLawsonStore")) store
            else json("""{"code":200,"message":"ok","data":{"supportCookedFood":true}}""")
        }
        val activity = openStoreScanner()
        // onSuccess is called directly with the decoded text, so no camera is involved.
        activity.onSuccess("https://shop.example/qr?storePrefix=S1")
        waitUntil("the commodity scanner") { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ScanCommodityBarcodeActivity::class.java.name, next.component!!.className)
        // The store's numeric id 7 arrives as the string "7".
        assertEquals("7", next.getStringExtra("storeId"))
        assertEquals("Lawson Xujiahui", next.getStringExtra("storeName"))
        assertTrue(next.getBooleanExtra("supportCookedFood", false))
        // The store answer has no S1, so the S1 in the cached shop can only come from the scanned
        // URL.
        assertTrue(cache.getString("scanCodePurchaseCurrentShop").contains(""""storePrefix":"S1""""))
        // Sorted because the two lookups may reach the server in either order; the config lookup
        // is keyed by the scanned prefix S1, not by the store id 7.
        assertEquals(listOf("/api/getLawsonStore", "/ff/getFFShop?storeId=S1"), paths.sorted())

        // within the one-second cooldown a second code is not looked up
        activity.onSuccess("https://shop.example/qr?storePrefix=S2")
        ShadowLooper.idleMainLooper()
        assertEquals(2, paths.size)

        // 204: no config, so no cooked food
        TestServer.serve { if (it.path!!.startsWith("/api/")) store else json("""{"code":204,"message":"none"}""") }
        // Advancing the clock by one second clears the cooldown before the next scan.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        activity.onSuccess("https://shop.example/qr?storePrefix=S1")
        waitUntil("the commodity scanner") { shadowOf(activity).peekNextStartedActivity() != null }
        // The default passed here is true, so reading false shows the extra was set to false for
        // the 204 answer.
        assertFalse(shadowOf(activity).nextStartedActivity.getBooleanExtra("supportCookedFood", true))
    }

    @Test
    fun otherCodesAndFailedLookupsKeepScanning() {
        // Every request fails with 500, so even a valid store code cannot lead to the next screen.
        TestServer.serve { MockResponse().setResponseCode(500) }
        val activity = openStoreScanner()
        activity.onSuccess("https://shop.example/other")
        ShadowLooper.idleMainLooper()
        assertEquals("请扫描店铺二维码", latestToast())
        // storePrefix outside the query is not a store code either
        ShadowToast.reset()
        // A one-second idle precedes each scan, so the cooldown never swallows the toast being
        // checked.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        activity.onSuccess("https://shop.example/other#storePrefix=S1")
        ShadowLooper.idleMainLooper()
        assertEquals("请扫描店铺二维码", latestToast())

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        val before = TestServer.server.requestCount
        activity.onSuccess("https://shop.example/qr?storePrefix=S1")
        // Eight requests: both lookups are sent, and, as the retry test below shows for a single
        // call, each is tried four times before it fails.
        waitUntil("the lookups to fail") { TestServer.server.requestCount - before == 8 }
        ShadowLooper.idleMainLooper()
        // With both lookups failed, no commodity scanner is started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /**
     * Returns the controller rather than the activity, so a test can drive pause and resume.
     */
    private fun openCart(supportCookedFood: Boolean = false) = Robolectric.buildActivity(
        ScanCommodityBarcodeActivity::class.java,
        Intent(app, ScanCommodityBarcodeActivity::class.java)
            .putExtra("storeId", "7").putExtra("storeName", "Lawson Xujiahui").putExtra("supportCookedFood", supportCookedFood)
    ).setup()

    /**
     * Reads the private badgeDrawable field by reflection, so renaming that field breaks these
     * tests at run time, not at compile time.
     */
    private val ScanCommodityBarcodeActivity.badge: BadgeDrawable?
        get() = javaClass.getDeclaredField("badgeDrawable").apply { isAccessible = true }.get(this) as BadgeDrawable?

    private fun latestDialog() = ShadowDialog.getLatestDialog() as CommonDialog
    private fun CommonDialog.title() = findViewById<TextView>(R.id.dialog_title).text.toString()

    @Test
    fun barcodeAddsTheCommodityToTheCart() {
        val bodies = mutableListOf<String>()
        // The body is read and stored on the server thread; every request is answered with a found
        // Onigiri.
        TestServer.serve { synchronized(bodies) { bodies.add(it.body.readUtf8()) }; commodity(100) }
        val activity = openCart().get()
        assertEquals("Lawson Xujiahui", activity.findViewById<TextView>(R.id.tv_store_name).text.toString())
        activity.onSuccess("4006381333931")
        waitUntil("the added dialog") { ShadowDialog.getLatestDialog() is CommonDialog }
        // Exactly one request is made, and its form-encoded body carries the barcode and the store
        // id from the intent.
        assertEquals("barCode=4006381333931&storeId=7", bodies.single())
        assertEquals("扫码成功", latestDialog().title())
        assertEquals("Onigiri 已加入购物车", latestDialog().findViewById<TextView>(R.id.dialog_description).text.toString())
        // One added commodity makes the badge count 1, and the cached cart now names it.
        assertEquals(1, activity.badge!!.number)
        assertTrue(cache.getString("scanCodePurchaseCart").contains("Onigiri"))
    }

    @Test
    fun statusesToastOrAskForTheBarcode() {
        var answer = commodity(101)
        val barcodes = mutableListOf<String>()
        // The handler reads answer when each request arrives, so reassigning it below changes the
        // next response.
        TestServer.serve { synchronized(barcodes) { barcodes.add(it.body.readUtf8()) }; answer }
        val activity = openCart().get()
        activity.onSuccess("1")
        waitUntil("the toast") { latestToast() == "服务器开小差了" }

        answer = commodity(105)
        // A one-second idle precedes each new scan, as with the store scanner.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        activity.onSuccess("2")
        waitUntil("the toast") { latestToast() == "请扫描正确的商品码" }

        answer = commodity(509)
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        activity.onSuccess("3")
        waitUntil("the not-found dialog") { ShadowDialog.getLatestDialog() is CommonDialog }
        val notFound = latestDialog()
        assertEquals("未查询到该商品", notFound.title())
        // Declining in the not-found dialog opens a second dialog that asks for the barcode by
        // hand.
        notFound.findViewById<View>(R.id.button_negative).performClick()
        val input = latestDialog()
        assertEquals("请输入商品条码", input.title())
        answer = commodity(100, "Tea")
        // Spaces are typed around the digits on purpose; the body must start with the bare digits,
        // so the entry is trimmed before the lookup.
        input.findViewById<EditText>(R.id.et_input_barcode).setText(" 4006381333931 ")
        input.findViewById<View>(R.id.button_positive).performClick()
        waitUntil("the looked-up commodity") { activity.badge?.number == 1 }
        assertTrue(barcodes.last().startsWith("barCode=4006381333931&"))
    }

    @Test
    fun cartIsReloadedOnResumeAndClearedByScanAgain() {
        cache.putString("scanCodePurchaseCart", """[{"barCode":"1","commodityName":"A","salePrice":1.0,"promotion":[]},{"barCode":"2","commodityName":"B","salePrice":2.0,"promotion":[]}]""")
        val controller = openCart()
        ShadowLooper.idleMainLooper()
        assertEquals(2, controller.get().badge!!.number)
        // After pause and resume the badge is still 2, not 4, so the cart is reloaded from the
        // cache rather than appended to.
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        assertEquals(2, controller.get().badge!!.number)

        // Scan again empties the cached cart, finishes this screen and broadcasts
        // SCAN_BARCODE_CANCEL.
        controller.get().findViewById<View>(R.id.btn_scan_again).performClick()
        assertEquals("", cache.getString("scanCodePurchaseCart"))
        assertTrue(controller.get().isFinishing)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "SCAN_BARCODE_CANCEL" })
    }

    @Test
    fun menuOpensThePagesOrTheNoCookedFoodDialog() {
        // The token in the cached user info is expected in every page URL the menu opens.
        cache.putString("userInfo", """{"token":"t0k"}""")
        val activity = openCart(supportCookedFood = false).get()
        // With cooked food not supported, the icon opens a dialog instead of a page.
        activity.findViewById<View>(R.id.iv_ff_icon).performClick()
        assertEquals("暂不提供购买熟食", latestDialog().title())

        // Each menu entry starts WebActivity with the URL in the data bundle, carrying the token
        // and ending with that entry's pageKey.
        for ((view, pageKey) in listOf(R.id.tv_order_list_text to "scanCodePurchaseOrderList", R.id.iv_shop_cart_icon to "scanCodePurchaseCart")) {
            activity.findViewById<View>(view).performClick()
            val page = shadowOf(activity).nextStartedActivity
            assertEquals(WebActivity::class.java.name, page.component!!.className)
            val url = page.getBundleExtra("data")!!.getString("url")!!
            assertTrue(url, url.contains("token=t0k") && url.endsWith("pageKey=$pageKey"))
        }

        val cooked = openCart(supportCookedFood = true).get()
        // With cooked food supported, the text beside the icon opens the fast-food page.
        cooked.findViewById<View>(R.id.tv_ff_text).performClick()
        assertTrue(shadowOf(cooked).nextStartedActivity.getBundleExtra("data")!!.getString("url")!!.endsWith("pageKey=scanCodePurchaseFastFood"))
    }

    @Test
    fun apiClientCapturesAttachesCookieAndRetries() {
        val requests = mutableListOf<okhttp3.mockwebserver.RecordedRequest>()
        var failures = 2
        TestServer.serve {
            synchronized(requests) { requests.add(it) }
            when {
                // Two cookies are set; only msu_sid is expected in the cache, with its Path
                // attribute dropped.
                it.path!!.startsWith("/api/getLawsonStore") -> store.addHeader("Set-Cookie", "other=1").addHeader("Set-Cookie", "msu_sid=abc; Path=/")
                // Post-decrement: with failures at 2, the first two non-store requests see 2 and 1
                // and get 503, and the third sees 0 and gets the commodity.
                failures-- > 0 -> MockResponse().setResponseCode(503)
                else -> commodity(100)
            }
        }
        runBlocking { ApiClient.captureCookieApi.fetchStoreInfo("S1") }
        assertEquals("msu_sid=abc", cache.getString("marsCookie"))

        runBlocking { ApiClient.attachCookieApi.fetchCommodity("4006381333931", "7") }
        // Four requests in all. The store lookup had no cookie, and all three commodity attempts
        // carried the captured one, so the cookie is attached to retries as well.
        assertEquals(listOf(null, "msu_sid=abc", "msu_sid=abc", "msu_sid=abc"), requests.map { it.getHeader("Cookie") })

        // Ten failures outlast the retries, so the call must end in an error.
        failures = 10
        requests.clear()
        try {
            runBlocking { ApiClient.ffApi.fetchStoreConfig("7") }
            fail("a failed response ends in an error")
        } catch (e: retrofit2.HttpException) {
            assertEquals(503, e.code())
        }
        // One first attempt plus three retries, after which the 503 surfaces as
        // retrofit2.HttpException.
        assertEquals(4, requests.size)
    }

    @Test
    fun commonDialogShowsItsTextsButtonsAndInput() {
        val calls = mutableListOf<String>()
        val dialog = CommonDialog(app)
        dialog.setListener(object : CommonDialog.Listener {
            override fun onPositive(textFromEditText: String?) { calls.add("positive:$textFromEditText") }
            override fun onNegative() { calls.add("negative") }
            override fun onCancel() { calls.add("cancel") }
        })
        dialog.setTitleText("T")
        dialog.setMessageText("M")
        // Only the positive button is enabled, so the negative button and the divider between the
        // buttons are expected to be gone.
        dialog.enablePositiveButton()
        dialog.setPositiveText("OK")
        dialog.show()
        assertEquals("T", dialog.title())
        assertEquals("M", dialog.findViewById<TextView>(R.id.dialog_description).text.toString())
        assertEquals("OK", dialog.findViewById<TextView>(R.id.button_positive).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.button_negative).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.buttons_mid_divider).visibility)
        // The input field defaults to INVISIBLE, which keeps its space, while unused buttons are
        // GONE.
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.et_input_barcode).visibility)
        // With no input shown, onPositive gets an empty string rather than null, recorded as
        // "positive:".
        dialog.findViewById<View>(R.id.button_positive).performClick()
        dialog.cancel()
        ShadowLooper.idleMainLooper()

        val input = CommonDialog(app)
        input.setListener(object : CommonDialog.Listener {
            override fun onPositive(textFromEditText: String?) { calls.add("input:$textFromEditText") }
            override fun onNegative() { calls.add("negative") }
            // This listener ignores onCancel, so only the two button presses are recorded for this
            // dialog.
            override fun onCancel() {}
        })
        input.enableEditText()
        input.enablePositiveButton()
        input.enableNegativeButton()
        input.show()
        // Enabling the input hides the description text.
        assertEquals(View.INVISIBLE, input.findViewById<View>(R.id.dialog_description).visibility)
        input.findViewById<EditText>(R.id.et_input_barcode).setText("123")
        input.findViewById<View>(R.id.button_positive).performClick()
        input.findViewById<View>(R.id.button_negative).performClick()
        assertEquals(listOf("positive:", "cancel", "input:123", "negative"), calls)
    }
}
