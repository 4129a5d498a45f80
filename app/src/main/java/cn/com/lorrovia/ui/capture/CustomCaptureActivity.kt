/*
 * Runs a barcode scanner screen and reports its outcome by broadcast. onCreate reads the hint and
 * the format from PreferenceCache, and the lifecycle callbacks start and stop the
 * LawsonScanCodeView. A scan result or a back press goes out as an intent. The detector is set up
 * in onStart, before the camera starts in onResume, and the view is released only in onDestroy.
 */
package cn.com.lorrovia.ui.capture

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.cache.PreferenceCache
import app.constants.ResultKeys
import app.intent.IntentActions
import cn.com.lorrovia.R
import cn.com.lorrovia.view.LawsonScanCodeView

/**
 * 扫一扫页面：条码格式和提示文本来自 ScanBarcodeAction 的缓存
 */
class CustomCaptureActivity : FragmentActivity(), LawsonScanCodeView.ScanResultListener {

    private lateinit var scanView: LawsonScanCodeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_capture)
        val cache = PreferenceCache.getInstance()
        findViewById<TextView>(R.id.tv_hint).text = cache.getString("hintText")
        val format = cache.getString("barcodeFormat")
        scanView = findViewById(R.id.capture_view)
        // A missing or unknown format string matches no label, so the scanner falls back to
        // BarcodeFormat.All.
        scanView.setBarcodeFormat(LawsonScanCodeView.BarcodeFormat.values().firstOrNull { it.label == format }
            ?: LawsonScanCodeView.BarcodeFormat.All)
        scanView.setScanResultListener(this)
    }

    override fun onStart() {
        super.onStart()
        scanView.initDetector()
        scanView.startDetection()
    }

    override fun onResume() {
        super.onResume()
        scanView.resetScanned()
        scanView.startCamera()
    }

    override fun onStop() {
        scanView.stopDetection()
        super.onStop()
    }

    override fun onDestroy() {
        scanView.release()
        super.onDestroy()
    }

    override fun onSuccess(result: String?) {
        val intent = Intent(IntentActions.ACTION_SCAN_CODE_RESULT)
        // The result may be null and is put in the extra as is. finish() follows, so the screen
        // closes after one result.
        intent.putExtra(ResultKeys.SCAN_CODE_RESULT, result)
        sendBroadcast(intent)
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The cancel broadcast goes out after super has begun finishing the activity, and it uses
        // a plain action string.
        sendBroadcast(Intent("SCAN_BARCODE_CANCEL"))
    }
}
