/*
 * Robolectric tests for the scanning view and the scanCode bridge call. The first four tests drive
 * the view directly: frames go in through onPreviewFrame, the main looper is idled so posted
 * results reach the listener, and the collected texts are compared. The last two go through
 * MainActivity. It starts the capture screen and answers Dart with the decoded text, a cancelled
 * error or a no-permission error.
 */
package cn.com.lorrovia

import android.Manifest
import android.app.Application
import android.content.pm.PermissionGroupInfo
import android.graphics.Rect
import app.cache.PreferenceCache
import cn.com.lorrovia.ui.capture.CustomCaptureActivity
import cn.com.lorrovia.ui.main.MainActivity
import cn.com.lorrovia.view.LawsonScanCodeView
import com.google.zxing.BarcodeFormat
import com.permissionx.guolindev.dialog.DefaultDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScanCodeTest {
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the running test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Each code is rendered at the size the tests later pass as frame width and height: 240 by 240
     * for the QR code and 300 by 120 for the EAN-13 code.
     */
    private val qr = matrixOf("https://shop.example/?storePrefix=S1", BarcodeFormat.QR_CODE, 240, 240)
    private val ean = matrixOf("4006381333931", BarcodeFormat.EAN_13, 300, 120)

    /**
     * Feeds one preview frame, then runs whatever the view posted to the main looper, so any
     * result is delivered before the next frame arrives.
     */
    private fun LawsonScanCodeView.show(frame: ByteArray, width: Int, height: Int) {
        onPreviewFrame(frame, width, height)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Builds a view with no attributes, limited to one format, whose listener appends every
     * reported text to results; decoding and the camera are started only after the format and
     * listener are set.
     */
    private fun scanningView(format: LawsonScanCodeView.BarcodeFormat, results: MutableList<String?>) =
        LawsonScanCodeView(app, null).apply {
            setBarcodeFormat(format)
            setScanResultListener(object : LawsonScanCodeView.ScanResultListener {
                override fun onSuccess(result: String?) { results.add(result) }
            })
            startDecode()
            startCamera()
        }

    @Test
    fun frameResultIsReportedOnTheSecondSameTextThenScanningStopsUntilReset() {
        val results = mutableListOf<String?>()
        val view = scanningView(LawsonScanCodeView.BarcodeFormat.All, results)
        view.show(frameOf(qr), 240, 240)
        // Advancing the paused clock by 300 ms lets delayed main-thread work run; after a single
        // matching frame nothing is reported yet.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(emptyList<String>(), results)
        view.show(frameOf(qr), 240, 240)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(listOf("https://shop.example/?storePrefix=S1"), results)

        // Once a code has been reported, further matching frames add nothing until resetScanned is
        // called.
        view.show(frameOf(qr), 240, 240)
        view.show(frameOf(qr), 240, 240)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(1, results.size)

        // Resetting and restarting the camera allows a new report, here for the EAN frames.
        view.resetScanned()
        view.startCamera()
        view.show(frameOf(ean), 300, 120)
        view.show(frameOf(ean), 300, 120)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals("4006381333931", results.last())

        // frames already in flight when a code is reported do not report it again
        view.resetScanned()
        view.startCamera()
        // Two earlier reports put the count at 2, so a count of 3 means the three queued QR frames
        // produced exactly one report.
        repeat(3) { view.onPreviewFrame(frameOf(qr), 240, 240) }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(3, results.size)
    }

    @Test
    fun bitmapResultIsReportedAtOnce() {
        val results = mutableListOf<String?>()
        // The view is limited to BAR_CODE, yet the QR text is expected after one plain idle, so a
        // decoded bitmap is reported at once and is not held to the set format.
        scanningView(LawsonScanCodeView.BarcodeFormat.BAR_CODE, results).decodeBitmap(bitmapOf(qr))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("https://shop.example/?storePrefix=S1"), results)
    }

    @Test
    fun formatPicksTheDetector() {
        for ((format, expected) in listOf(
            LawsonScanCodeView.BarcodeFormat.QR_CODE to listOf("https://shop.example/?storePrefix=S1"),
            LawsonScanCodeView.BarcodeFormat.BAR_CODE to listOf("4006381333931"),
        )) {
            val results = mutableListOf<String?>()
            val view = scanningView(format, results)
            // QR frames come first, then EAN frames after a reset, so each format must report only
            // its own kind: QR_CODE gives only the URL and BAR_CODE only the digits.
            repeat(2) { view.show(frameOf(qr), 240, 240) }
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
            view.resetScanned()
            repeat(2) { view.show(frameOf(ean), 300, 120) }
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
            assertEquals(expected, results)
        }
    }

    @Test
    fun onlyTheScanBoxIsDecoded() {
        val results = mutableListOf<String?>()
        val view = scanningView(LawsonScanCodeView.BarcodeFormat.QR_CODE, results)
        val right = matrixOf("RIGHT", BarcodeFormat.QR_CODE, 240, 240)
        // The box spans the right half of the 480-pixel-wide frame, where the RIGHT code lies, so
        // the URL code in the left half must not be reported.
        view.cameraPreview.scanBox = Rect(240, 0, 480, 240)
        repeat(2) { view.show(frameOf(qr, right), 480, 240) }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(listOf("RIGHT"), results)
    }

    @Test
    fun scanCodeAnswersTheDecodedTextOrCancelled() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // dartCall returns a pending answer that is awaited only after frames have been decoded;
        // meanwhile the barcodeFormat argument is expected in the preference cache.
        val scanned = main.dartCall("scanCode", """{"barcodeFormat":"Barcode","hintText":"扫描商品条码"}""")
        waitUntil("the scanner to open") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals("Barcode", PreferenceCache.getInstance().getString("barcodeFormat"))
        // Robolectric only records started activities, so the capture screen is built here from
        // the intent MainActivity sent.
        val capture = Robolectric.buildActivity(CustomCaptureActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("扫描商品条码", capture.findViewById<android.widget.TextView>(R.id.tv_hint).text.toString())
        val view = capture.findViewById<LawsonScanCodeView>(R.id.capture_view)
        repeat(2) { view.show(frameOf(ean), 300, 120) }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals("""{"value":"4006381333931"}""", scanned.await())

        val cancelled = main.dartCall("scanCode")
        waitUntil("the scanner to open") { shadowOf(main).peekNextStartedActivity() != null }
        // Leaving the scanner with back and no scan is what produces the cancelled error.
        Robolectric.buildActivity(CustomCaptureActivity::class.java, shadowOf(main).nextStartedActivity).setup().get().onBackPressed()
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals("""{"error":"SCAN_CODE_CANCELLED"}""", cancelled.await())
    }

    @Test
    fun scanCodeWithoutCameraPermissionAnswersNoPermission() {
        // the device's permission group, which PermissionX's reason dialog shows
        shadowOf(app.packageManager).addPermissionGroupInfo(PermissionGroupInfo().apply { name = "android.permission-group.CAMERA"; labelRes = android.R.string.unknownName })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val denied = main.dartCall("scanCode")
        // With the camera permission not granted, PermissionX shows its reason dialog, and
        // refusing there answers the pending call with the no-permission error.
        waitUntil("the reason dialog") { ShadowDialog.getLatestDialog() is DefaultDialog }
        (ShadowDialog.getLatestDialog() as DefaultDialog).negativeButton!!.performClick()
        assertEquals("""{"error":"SCAN_CODE_NO_PERMISSION"}""", denied.await())
    }
}
