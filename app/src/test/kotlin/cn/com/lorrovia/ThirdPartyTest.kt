/*
 * Robolectric tests for bridge calls that reach third-party SDKs: WeChat sharing, login, mini
 * programs and pay, Alipay, the Mob and Umeng setup calls, and calls forwarded to Dart. A fake
 * WeChat is installed as a package signed with a certificate taken from the WeChat SDK's own
 * class, plus two content providers that log the SDK's queries. What the app hands to WeChat is
 * read back from the intent it started. MainActivity is created lazily, so a test that installs
 * WeChat first has it present when the activity starts.
 */
package cn.com.lorrovia

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import cn.com.lorrovia.ui.main.MainActivity
import cn.com.lorrovia.wxapi.WXPayEntryActivity
import cn.sharesdk.framework.ShareSDK
import com.mob.MobSDK
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.umeng.commonsdk.UMConfigure
import io.flutter.plugin.common.MethodCall
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ThirdPartyTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the activity is built on first use, after anything a test sets up before touching
     * main.
     */
    private val main: MainActivity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    /** Plays the WeChat app: the provider its SDK asks (version, mini program launches). */
    class WeChatApp : ContentProvider() {
        /**
         * Shared by every provider instance and by all tests, so installWeChat clears it after
         * registering the providers.
         */
        companion object { val queries = mutableListOf<Pair<String, List<String>>>() }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf("_id", "key", "type", "value")).apply {
                synchronized(queries) { queries.add(uri.toString() to args.orEmpty().toList()) }
                // Every query gets a single row under the build-info key whose value is the SDK's
                // own SDK_INT.
                addRow(arrayOf(0, "_build_info_sdk_int_", 1, com.tencent.mm.opensdk.constants.Build.SDK_INT.toString()))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** Installs WeChat, signed with the certificate its SDK checks for. */
    private fun installWeChat() {
        // The class file is read from the test classpath as raw bytes.
        val sdk = javaClass.classLoader!!.getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class")!!.readBytes()
        // ISO-8859-1 maps each byte to one character, so hex text stored in the class survives as
        // a string the regex can search; the whole run of hex digits after the fixed prefix is
        // taken.
        val certificate = Regex("308202eb[0-9a-f]+").find(sdk.toString(Charsets.ISO_8859_1))!!.value
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            // Signature(String) reads the hex characters as the certificate's bytes.
            signatures = arrayOf(Signature(certificate))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity") }
            }
        })
        // The same provider class serves both authorities; the query log is cleared afterwards, so
        // a test sees only its own queries.
        Robolectric.setupContentProvider(WeChatApp::class.java, "com.tencent.mm.sdk.comm.provider")
        Robolectric.setupContentProvider(WeChatApp::class.java, "com.tencent.mm.sdk.plugin.provider")
        WeChatApp.queries.clear()
    }

    /** What was handed to WeChat: the request's fields travel as the intent's extras. */
    private fun sentToWeChat(): Bundle {
        // The intent may have been started from the activity or from the application context, so
        // both are checked.
        val intent = shadowOf(main).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", intent.component!!.packageName)
        return intent.extras!!
    }

    @Test
    fun launchMiniProgramPicksTheMiniProgramByPath() {
        installWeChat()
        // callFromDart returns the reply directly, unlike dartCall, whose reply is awaited.
        assertEquals("""{"value":"LAUNCH_SUCCESS"}""", main.callFromDart("launchMiniProgram", """{"path":"pages/IPGO/index"}"""))
        assertEquals("""{"value":"LAUNCH_SUCCESS"}""", main.callFromDart("launchMiniProgram", """{"path":"pages/home"}"""))
        // Only launch queries are kept; each one's selection arguments hold the user name and path
        // that were sent.
        val launches = WeChatApp.queries.filter { it.first.endsWith("launchWXMiniprogram") }.map { it.second }
        assertEquals(2, launches.size)
        // A path under pages/IPGO picks the IPGO mini program, and any other path picks the
        // default one.
        assertTrue(launches[0].containsAll(listOf("YOUR_IPGO_MINI_PROGRAM_USERNAME", "pages/IPGO/index")))
        assertTrue(launches[1].containsAll(listOf("YOUR_MINI_PROGRAM_USERNAME", "pages/home")))
        // A call with no path answers LAUNCH_FAILURE.
        assertEquals("""{"value":"LAUNCH_FAILURE"}""", main.callFromDart("launchMiniProgram", "{}"))
    }

    @Test
    fun sharesAreSentToWeChat() {
        installWeChat()
        assertEquals("""{"value":"SUCCESS"}""", main.callFromDart("shareByWechatMoment", """{"webUrl":"https://shop.example/a","title":"T","description":"D"}"""))
        val moment = SendMessageToWX.Req().apply { fromBundle(sentToWeChat()) }
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moment.scene)
        // The moment share goes to the timeline scene as a web page with the given title and URL.
        assertEquals("T" to "https://shop.example/a", moment.message.title to (moment.message.mediaObject as WXWebpageObject).webpageUrl)

        // The base64 part of the data URL becomes the image bytes 0, 1, 2, sent to a chat session.
        assertEquals("""{"value":"SUCCESS"}""", main.callFromDart("shareByWechatMessage", """{"image":"data:image/png;base64,AAEC"}"""))
        val image = SendMessageToWX.Req().apply { fromBundle(sentToWeChat()) }
        assertEquals(SendMessageToWX.Req.WXSceneSession, image.scene)
        assertEquals(listOf<Byte>(0, 1, 2), (image.message.mediaObject as WXImageObject).imageData.toList())

        // The thumbnail is fetched from the test server, and its three bytes become the card's
        // thumbData.
        TestServer.serve { MockResponse().setBody(Buffer().write(byteArrayOf(1, 2, 3))) }
        val thumb = TestServer.server.url("/thumb.jpg")
        assertEquals("""{"value":"SUCCESS"}""", main.callFromDart("shareMiniProgramByWechatMessage",
            """{"title":"T","path":"pages/a","webUrl":"https://shop.example/a","imageUrl":"$thumb","description":"D"}"""))
        val card = SendMessageToWX.Req().apply { fromBundle(sentToWeChat()) }.message
        assertEquals(listOf<Byte>(1, 2, 3), card.thumbData.toList())
        val miniProgram = card.mediaObject as WXMiniProgramObject
        // The mini program path is sent with ".html" appended, while the web URL is kept as given.
        assertEquals("pages/a.html" to "https://shop.example/a", miniProgram.path to miniProgram.webpageUrl)

        // A message share with no image answers ERROR.
        assertEquals("""{"error":"ERROR"}""", main.callFromDart("shareByWechatMessage", "{}"))
    }

    @Test
    fun withoutWeChatItsStorePageOpens() {
        // Without WeChat installed, the share fails, WeChat's app store page is opened and a toast
        // asks the user to install it.
        assertEquals("""{"error":"WECHAT_NOT_AVAILABLE"}""", main.callFromDart("shareByWechatMoment", """{"webUrl":"https://shop.example/a"}"""))
        assertEquals("market://details?id=com.tencent.mm", shadowOf(main).nextStartedActivity.dataString)
        assertEquals("请先安装微信", latestToast())
    }

    @Test
    fun wechatLoginAnswersTheUserOrAnError() {
        assertEquals("""{"error":"ERROR"}""", main.callFromDart("wechatLogin"))
        // Once the Wechat platform holds a user map, its openid, unionid, nickname and headimgurl
        // come back as openId, unionId, nickName and headerUrl.
        ShareSDK.getPlatform("Wechat").user = hashMapOf("openid" to "o1", "unionid" to "u1", "nickname" to "Li", "headimgurl" to "https://img.example/1")
        assertEquals("""{"value":{"openId":"o1","unionId":"u1","nickName":"Li","headerUrl":"https://img.example/1"}}""", main.callFromDart("wechatLogin"))
    }

    @Test
    fun weChatPayAnswersWeChatsPayResult() {
        installWeChat()
        // The answer arrives only after WeChat reports back through WXPayEntryActivity, so it is
        // awaited at the end.
        val paid = main.dartCall("weChatPay", """{"orderInfo":{"partnerId":"p1","prepayId":"wx1","nonceStr":"n","timeStamp":"1700000000","sign":"s"}}""")
        waitUntil("the pay request") { shadowOf(main).peekNextStartedActivity() != null || shadowOf(app).peekNextStartedActivity() != null }
        val request = PayReq().apply { fromBundle(sentToWeChat()) }
        // appId and the fixed package value Sign=WXPay come from the app, and prepayId comes from
        // the order.
        assertEquals(listOf("YOUR_WECHAT_APP_ID", "Sign=WXPay", "wx1"), listOf(request.appId, request.packageValue, request.prepayId))

        // WeChat answers by starting WXPayEntryActivity with a checksummed message
        val answer = Bundle().apply { PayResp().apply { errCode = -2 }.toBundle(this) }
        val content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
        Robolectric.buildActivity(WXPayEntryActivity::class.java, Intent(app, WXPayEntryActivity::class.java).putExtras(answer)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", 5)).setup()
        // The pay response's errCode of -2 reaches Dart unchanged as the value.
        assertEquals("""{"value":-2}""", paid.await())
    }

    @Test
    fun aliPayAnswersTheResultMap() {
        // Only the reply's shape is checked: a value map that includes resultStatus.
        val reply = main.callFromDart("aliPay", """{"orderInfo":"app_id=1&biz_content=x"}""")!!
        assertTrue(reply, reply.startsWith("""{"value":{"""))
        assertTrue(reply, reply.contains("resultStatus"))
    }

    @Test
    fun policiesAndThirdPartyInit() {
        assertEquals("""{"value":"SUCCESS"}""", main.callFromDart("agreeMobSDKPolicy"))
        assertEquals(true, MobSDK.policyGranted)
        // WeChat is installed before thirdPartiesInit, which is expected to start Umeng and
        // broadcast WeChat's app-register action.
        installWeChat()
        assertEquals("""{"value":"SUCCESS"}""", main.callFromDart("thirdPartiesInit"))
        assertTrue(UMConfigure.getInitStatus())
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER" })
    }

    @Test
    fun flutterPageBroadcastsReachDart() {
        val dart = mutableListOf<Pair<String, Any?>>()
        // A handler is set on Dart's side of the bridge channel, so native-to-Dart calls can be
        // recorded.
        main.dartExecutor.setDartHandler("lawson.flutter_bridge.channel", object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) { dart.add(call.method to call.arguments) }
        })
        main.dartCall("flutterSetup")
        waitUntil("flutterSetup on Dart's side") { dart.isNotEmpty() }
        for (method in listOf("gotoFlutterPage", "gotoFlutterPages", "showCardPageAfterTransition", "flutterWebviewBannerJump")) {
            // Each page call answers SUCCESS at once and is forwarded to Dart with the same JSON
            // string as its arguments.
            assertEquals("""{"value":"SUCCESS"}""", main.callFromDart(method, """{"page":"$method"}"""))
        }
        // Forwarded calls are delivered only when the main looper runs.
        ShadowLooper.idleMainLooper()
        // flutterSetup reaches Dart first, with no arguments, followed by the four page calls in
        // the order they were made.
        assertEquals(listOf("flutterSetup" to null) + listOf("gotoFlutterPage", "gotoFlutterPages", "showCardPageAfterTransition", "flutterWebviewBannerJump")
            .map { it to """{"page":"$it"}""" }, dart)
    }
}
