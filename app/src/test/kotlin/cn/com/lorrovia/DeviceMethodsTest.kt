/*
 * Drives device-facing bridge methods under Robolectric. Page messages to WebActivity open the
 * camera or the contact picker and answer once a result comes back. Dart calls cover phone calls,
 * brightness, location, notifications and shortcuts. A page call returns a Reply at once; the test
 * waits for the for-result start, feeds a result into the activity, and then awaits the reply.
 * Permissions, providers, system settings and location fixes are arranged through Robolectric
 * shadows before or during each call.
 */
package cn.com.lorrovia

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PermissionGroupInfo
import android.content.pm.ShortcutManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import androidx.exifinterface.media.ExifInterface
import cn.com.lorrovia.ui.main.MainActivity
import cn.com.lorrovia.ui.push.OpenPushActivity
import cn.com.lorrovia.ui.web.WebActivity
import com.permissionx.guolindev.dialog.DefaultDialog
import com.tencent.map.geolocation.TencentLocationManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceMethodsTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val main: MainActivity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    /**
     * Starts WebActivity with a "data" bundle that holds a "url".
     */
    private fun page(): WebActivity = Robolectric.buildActivity(WebActivity::class.java,
        Intent(app, WebActivity::class.java).putExtra("data", Bundle().apply { putString("url", "https://shop.example/") })).setup().get()

    private fun WebActivity.awaitRequest(code: Int) = shadowOf(this).run {
        // The request is started only after the page message is handled, so the test polls for it.
        // It then takes the request and checks its code: 24 for the camera and 23 for contacts
        // below.
        waitUntil("request $code") { peekNextStartedActivityForResult() != null }
        nextStartedActivityForResult.also { assertEquals(code, it.requestCode) }
    }

    /** The value of a {"value": "data:image/jpeg;base64,..."} reply, decoded. */
    private fun imageOf(reply: String?): Bitmap {
        // Everything up to "base64," is the data-URI prefix. The rest is decoded to JPEG bytes and
        // then to a Bitmap.
        val bytes = Base64.decode(JSONObject(reply!!).getString("value").substringAfter("base64,"), Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    @Test
    fun takePhotoAnswersThePhotoTurnedUpright() {
        // Granting the camera permission up front lets takePhoto go straight to the capture
        // intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val page = page()
        val photo = page.pageCall("""{"functionName":"takePhoto"}""")
        val capture = page.awaitRequest(24)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // the camera writes to the file behind the FileProvider uri
        val file = File(app.cacheDir, output.lastPathSegment!!)
        // A 40 by 20 image tagged ROTATE_90 must come back 20 wide and 40 tall, which shows the
        // EXIF orientation is applied.
        file.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(file.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, null)
        val image = imageOf(photo.await())
        assertEquals(20 to 40, image.width to image.height)

        val none = page.pageCall("""{"functionName":"takePhoto"}""")
        shadowOf(page).receiveResult(page.awaitRequest(24).intent, Activity.RESULT_CANCELED, null)
        // A cancelled capture answers with an error instead of an image.
        assertEquals("""{"error":"TAKE_PHOTO_CANCELLED"}""", none.await())
    }

    /**
     * Any query gets one row holding one number, so whatever contact uri is picked resolves to it.
     */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)).apply { addRow(arrayOf("138 0013 8000")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun contactPhoneNumberIsReadFromThePickedContact() {
        // Registered under the contacts authority, this provider receives the query for the picked
        // uri.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val page = page()
        val number = page.pageCall("""{"functionName":"getContactPhoneNumber"}""")
        val pick = page.awaitRequest(23)
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.intent.type)
        // The returned intent carries a picked phone data uri, as the system picker would.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/data/phones/1")))
        assertEquals("""{"value":"138 0013 8000"}""", number.await())
        // the number is broadcast to this app alone
        assertEquals(app.packageName, shadowOf(app).broadcastIntents.last { it.hasExtra("pickContactResult") }.`package`)

        val none = page.pageCall("""{"functionName":"getContactPhoneNumber"}""")
        shadowOf(page).receiveResult(page.awaitRequest(23).intent, Activity.RESULT_CANCELED, null)
        // Cancelling the picker answers with an error.
        assertEquals("""{"error":"GET_CONTACT_CANCELLED"}""", none.await())
    }

    @Test
    fun makeCallCallsTheNumber() {
        // The PHONE permission group gets a label in the package manager before makeCall asks for
        // CALL_PHONE. That request then shows a DefaultDialog.
        shadowOf(app.packageManager).addPermissionGroupInfo(PermissionGroupInfo().apply { name = "android.permission-group.PHONE"; labelRes = android.R.string.unknownName })
        val denied = main.dartCall("makeCall", """{"phoneNumber":"10086"}""")
        waitUntil("the reason dialog") { ShadowDialog.getLatestDialog() is DefaultDialog }
        (ShadowDialog.getLatestDialog() as DefaultDialog).negativeButton!!.performClick()
        assertEquals("""{"error":"MAKE_CALL_NO_PERMISSION"}""", denied.await())

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        assertEquals("""{"value":"SUCCESS"}""", main.callFromDart("makeCall", """{"phoneNumber":"10086"}"""))
        val call = shadowOf(main).nextStartedActivity
        // With the permission granted, the number is dialled directly with ACTION_CALL.
        assertEquals(Intent.ACTION_CALL to "tel:10086", call.action to call.dataString)
        // A missing phoneNumber is reported by name in the error.
        assertEquals("""{"error":"phoneNumber is null"}""", main.callFromDart("makeCall", "{}"))
    }

    @Test
    fun screenBrightnessIsTheWindows() {
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 51)
        // While the window sets no brightness, the system setting is used: 51 out of its scale of
        // 255 gives 0.2.
        assertEquals("""{"value":0.2}""", main.callFromDart("getScreenBrightness"))
        assertEquals("""{"value":"SUCCESS"}""", main.callFromDart("setScreenBrightness", """{"brightness":0.75}"""))
        assertEquals(0.75f, main.window.attributes.screenBrightness)
        // Once set, the window's own brightness is read back instead of the system setting.
        assertEquals("""{"value":0.75}""", main.callFromDart("getScreenBrightness"))
        // A call without a brightness value fails with ERROR.
        assertEquals("""{"error":"ERROR"}""", main.callFromDart("setScreenBrightness", "{}"))
    }

    @Test
    fun locationAnswersOneFixAfterThePolicyIsAgreed() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // While the policy is not agreed, getLocation refuses before asking for a fix.
        TencentLocationManager.setUserAgreePrivacy(false)
        assertEquals("""{"error":"privacy policy not agreed"}""", main.callFromDart("getLocation"))

        assertEquals("""{"value":"SUCCESS"}""", main.callFromDart("agreeTencentLocationPolicy"))
        val fix = main.dartCall("getLocation")
        // The fix is simulated only after the main looper has run the call's pending work.
        ShadowLooper.idleMainLooper()
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2304; longitude = 121.4737 })
        // The simulated fix's coordinates come back as latitude and longitude in the reply.
        assertEquals("""{"value":{"latitude":31.2304,"longitude":121.4737}}""", fix.await())
    }

    @Test
    fun notificationOpensTheAppWhenTapped() {
        assertEquals("""{"value":"SUCCESS"}""", main.callFromDart("showNotification", """{"contentTitle":"Coupon","contentText":"5 off","ticker":"new"}"""))
        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        // The title and text are read from the standard notification extras.
        assertEquals("Coupon", posted.extras.getString("android.title"))
        assertEquals("5 off", posted.extras.getString("android.text"))
        assertEquals("new", posted.tickerText)
        val tapped = shadowOf(posted.contentIntent).savedIntent
        // Tapping the notification opens OpenPushActivity rather than MainActivity directly.
        assertEquals(OpenPushActivity::class.java.name, tapped.component!!.className)

        val relay = Robolectric.buildActivity(OpenPushActivity::class.java, tapped).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(relay).nextStartedActivity.component!!.className)
        // OpenPushActivity starts MainActivity and then finishes itself.
        assertTrue(relay.isFinishing)
    }

    @Test
    fun memberBarCodeShortcutIsPinned() {
        assertEquals("""{"value":"SUCCESS"}""", main.callFromDart("shortcutForMemberBarCode"))
        val shortcut = (app.getSystemService(ShortcutManager::class.java)).pinnedShortcuts.single()
        assertEquals(MainActivity::class.java.name, shortcut.intent!!.component!!.className)
        // The pinned shortcut opens MainActivity with "page" set to "memberBarCode".
        assertEquals("memberBarCode", shortcut.intent!!.getStringExtra("page"))
    }
}
