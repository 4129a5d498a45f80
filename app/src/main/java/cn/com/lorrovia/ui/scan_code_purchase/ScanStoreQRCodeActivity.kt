/*
 * Scans a store QR code, takes its storePrefix query parameter, and fetches store info and store
 * config in parallel before opening ScanCommodityBarcodeActivity with the store id, name and a
 * cooked-food flag. Scan results arrive in onSuccess, which is gated by canScan and a one-second
 * cooldown timer, while fetchingStore blocks a second fetch until the current one ends. The chosen
 * store is cached as JSON in PreferenceCache. Lifecycle callbacks drive the scan view: detection
 * starts in onStart and stops in onStop, and the camera is reset and restarted on each resume.
 */
package cn.com.lorrovia.ui.scan_code_purchase

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Vibrator
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.cache.PreferenceCache
import app.network.ApiClient
import app.platform.util.StatusBarUtil
import cn.com.lorrovia.R
import cn.com.lorrovia.entity.store.StoreEntity
import cn.com.lorrovia.entity.store.StoreResponseEntity
import cn.com.lorrovia.entity.store_status.StoreConfigResponseEntity
import cn.com.lorrovia.ui.web.WebActivity
import cn.com.lorrovia.view.LawsonScanCodeView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import logging.core.Logger

class ScanStoreQRCodeActivity : FragmentActivity(), LawsonScanCodeView.ScanResultListener {
    /**
     * Set false on each accepted scan and back to true by scanCooldownTimer, so results within one
     * second of an accepted scan are not processed as new codes.
     */
    private var canScan = true
    private lateinit var mGoBackButton: View
    private lateinit var mGestureDetector: GestureDetector
    /**
     * True from the start of fetchStoreInfo until its coroutine ends; it blocks duplicate fetches
     * and keeps onSuccess from restarting the camera while a request is running.
     */
    private var fetchingStore = false

    /**
     * Total length and tick interval are both TIMER_DURATION_MS, so only onFinish does work: it
     * re-enables scanning one second after start().
     */
    private val scanCooldownTimer = object : CountDownTimer(TIMER_DURATION_MS, TIMER_DURATION_MS) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            canScan = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window.requestFeature(Window.FEATURE_NO_TITLE)
        }
        StatusBarUtil.setStatusBarLight(this)
        setContentView(R.layout.activity_scan_store_qr_code)
        initViews()
        setQrCodeFormat()
        initGestureDetector()
    }

    override fun onDestroy() {
        findViewById<LawsonScanCodeView>(R.id.scan_code_view).release()
        super.onDestroy()
    }

    /**
     * Runs on every return to this screen, including after the barcode screen closes, because a
     * successful fetch does not restart the camera itself.
     */
    override fun onResume() {
        super.onResume()
        resetScanner()
        startScanner()
    }

    override fun onStart() {
        super.onStart()
        findViewById<LawsonScanCodeView>(R.id.scan_code_view).initDetector()
        findViewById<LawsonScanCodeView>(R.id.scan_code_view).startDetection()
    }

    override fun onStop() {
        findViewById<LawsonScanCodeView>(R.id.scan_code_view).stopDetection()
        super.onStop()
    }

    /**
     * Only the first result in a cooldown window is handled; later ones just reset the view and
     * restart the camera unless a fetch is pending.
     */
    override fun onSuccess(result: String?) {
        if (canScan) {
            canScan = false
            scanCooldownTimer.start()
            vibrateDevice()
            // A null result only starts the cooldown and vibration; the camera is not restarted on
            // this path.
            result?.let {
                val uri = Uri.parse(it)
                // A hierarchical code whose query holds storePrefix=A12 yields A12; plain text or
                // an opaque URI yields null, and the user is asked to scan a store code instead.
                val storePrefix = if (it.contains("storePrefix=") && uri.isHierarchical) uri.getQueryParameter("storePrefix") else null
                if (storePrefix != null) {
                    fetchStoreInfo(storePrefix)
                } else {
                    resetScanner()
                    startScanner()
                    ToastUtils.showShort("请扫描店铺二维码")
                }
            }
        } else {
            resetScanner()
            if (!fetchingStore) {
                startScanner()
            }
        }
    }

    /**
     * Caches the first store entry and opens the barcode screen on success; any failure is logged
     * and the scanner is restarted.
     */
    private fun fetchStoreInfo(storePrefix: String) {
        if (fetchingStore) return
        fetchingStore = true

        // The block runs only while the activity is at least started, so the requests are tied to
        // this activity's lifecycle.
        lifecycleScope.launchWhenStarted {
            try {
                // Both requests start before either is awaited, so they run concurrently; awaitAll
                // returns results in list order, which the index casts below depend on.
                val storeInfoDeferred = lifecycleScope.async(Dispatchers.Main) {
                    ApiClient.captureCookieApi.fetchStoreInfo(storePrefix)
                }
                val storeConfigInfoDeferred = lifecycleScope.async(Dispatchers.Main) {
                    ApiClient.ffApi.fetchStoreConfig(storePrefix)
                }

                val results = listOf(storeInfoDeferred, storeConfigInfoDeferred).awaitAll()
                val storeInfo = results[0] as StoreResponseEntity
                val storeConfigInfo = results[1] as StoreConfigResponseEntity

                // Takes the first entry of the response list and stamps it with the scanned
                // prefix; an empty list throws, landing in the catch block, which restarts the
                // scanner.
                val storeInfoEntity = storeInfo.list[0].apply { this.storePrefix = storePrefix }
                saveStoreInfo(storeInfoEntity)

                val intent = Intent(this@ScanStoreQRCodeActivity, ScanCommodityBarcodeActivity::class.java).apply {
                    putExtra("storeId", storeInfoEntity.id.toString())
                    putExtra("storeName", storeInfoEntity.storeName)
                    // A 204 code means the config has no body to read, so cooked food is set to
                    // false instead of reading data.
                    if (storeConfigInfo.code == 204) {
                        putExtra("supportCookedFood", false)
                    } else {
                        putExtra("supportCookedFood", storeConfigInfo.data.supportCookedFood)
                    }
                }
                startActivity(intent)
            } catch (e: Exception) {
                Logger.e("fetchStoreInfo/error $e")
                e.printStackTrace()
                resetScanner()
                startScanner()
            } finally {
                // Cleared on success and failure alike, so a later scan can fetch again.
                fetchingStore = false
            }
        }
    }

    private fun initViews() {
        findViewById<LawsonScanCodeView>(R.id.scan_code_view).setScanResultListener(this)
        mGoBackButton = findViewById(R.id.button_back)
        mGoBackButton.setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.image_help).setOnClickListener {
            openHelpCenter()
        }
    }

    private fun initGestureDetector() {
        mGestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // Compared with raw Y distance in pixels; a fling from rawY 300 to 550 moves 250 down
            // and closes the screen, while 300 to 150 moves 150 up and falls through to the
            // default handler.
            private val swipeThreshold = 200 // 滑动阈值（可根据需求调整）

            override fun onFling(
                e1: MotionEvent,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                val swipeDownDistance = e2.rawY - e1.rawY  // 从上往下滑的距离（e2.y > e1.y）
                val swipeUpDistance = e1.rawY - e2.rawY // 从下往上滑的距离（e1.y > e2.y）
                // 判断是否满足下滑关闭条件（swipeDownDistance 足够大）
                if (swipeDownDistance > swipeThreshold) {
                    onBackPressed() // 向下滑动返回
                    return true
                }else if (swipeUpDistance > swipeThreshold){
                    // 向上滑动只消费事件，不做处理
                    return true
                }
                return super.onFling(e1, e2, velocityX, velocityY)
            }
        })
    }

    private fun openHelpCenter() {
        openWebPage("scanCodePurchaseHelpCenter")
    }

    /**
     * Builds the web-app URL from the token in the cached userInfo JSON plus the current time,
     * with pageKey placed in the URL fragment after # rather than in the query.
     */
    private fun openWebPage(pageKey: String) {
        val res = PreferenceCache.getInstance().getString("userInfo")
        val json: JsonObject = Gson().fromJson(res, JsonObject::class.java)
        val token: String = json.get("token").asString
        val timestamp = System.currentTimeMillis()
        val url = "https://webapp.example/app_new/index.html?timestamp=${timestamp}&envType=app&token=${token}#/proxy?pageKey=$pageKey"
        val intent = Intent(this, WebActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("isShowTitleBar", false)
        bundle.putString("url", url)
        // WebActivity receives the title-bar flag and URL nested in a Bundle under data, not as
        // top-level extras.
        intent.putExtra("data", bundle)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Overwrites the scanCodePurchaseCurrentShop entry with the store as JSON; serialization
     * errors are printed and otherwise ignored, so the barcode screen still opens.
     */
    private fun saveStoreInfo(storeInfo: StoreEntity) {
        try {
            val json = Gson().toJson(storeInfo, StoreEntity::class.java) // 将信息转换为 Json 字符串
            PreferenceCache.getInstance().putString("scanCodePurchaseCurrentShop", json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startScanner() {
        findViewById<LawsonScanCodeView>(R.id.scan_code_view).startCamera()
    }

    /**
     * Clears the view's scanned state so it can report a new result; onResume and onSuccess call
     * it before startScanner.
     */
    private fun resetScanner() {
        findViewById<LawsonScanCodeView>(R.id.scan_code_view).resetScanned()
    }

    private fun setQrCodeFormat() {
        findViewById<LawsonScanCodeView>(R.id.scan_code_view).setBarcodeFormat(LawsonScanCodeView.BarcodeFormat.QR_CODE)
    }

    private fun vibrateDevice() {
        // Vibrates for 200 ms as feedback for an accepted scan.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }

    companion object {
        private const val TIMER_DURATION_MS = 1000L
    }

    /**
     * Shared by the back button and the downward fling: besides leaving the screen, it overwrites
     * the cached cart entry and broadcasts SCAN_BARCODE_CANCEL.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent("SCAN_BARCODE_CANCEL")
        PreferenceCache.getInstance().putString("scanCodePurchaseCart", "")
        sendBroadcast(intent)
    }

    /**
     * Every touch goes to the gesture detector for fling handling, but the return value always
     * comes from super, so flings do not change how touches are dispatched.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        mGestureDetector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

}
