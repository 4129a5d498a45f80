/*
 * Runs a barcode-scanning shopping screen for one store. The scanner view reports each decoded
 * code to onSuccess, which blocks repeat reads with a one-shot timer and passes the code to
 * fetchCommodity. fetchCommodity looks the code up on an IO coroutine and branches on the response
 * status. A hit is appended to commodities, saved as JSON under the "scanCodePurchaseCart"
 * preference and counted on the cart badge; other statuses show a toast or a dialog. Every ending
 * path calls resumeScanning so the scanner reads again, and onResume rebuilds commodities from the
 * same preference key.
 */
package cn.com.lorrovia.ui.scan_code_purchase

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Vibrator
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import app.cache.PreferenceCache
import app.network.ApiClient
import app.platform.util.StatusBarUtil

import cn.com.lorrovia.R
import cn.com.lorrovia.entity.commodity.CommodityEntity
import cn.com.lorrovia.entity.commodity.CommodityResponseEntity
import cn.com.lorrovia.ui.web.WebActivity
import cn.com.lorrovia.view.CommonDialog
import cn.com.lorrovia.view.LawsonScanCodeView

import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import logging.core.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Receives scan results as the view's ScanResultListener and drives camera pause, resume and
 * teardown from the activity lifecycle callbacks further down.
 */
class ScanCommodityBarcodeActivity : FragmentActivity(), LawsonScanCodeView.ScanResultListener {
    /**
     * True while a lookup is in flight; fetchCommodity drops any code that arrives until the
     * finally block clears it.
     */
    private var requesting = false
    /**
     * Keeps the not-found flow to one dialog at a time. It is set when that dialog opens and
     * cleared by its positive or cancel action, or by whichever way the manual-input dialog
     * closes.
     */
    private var dialogShowing = false
    private lateinit var gestureDetector: GestureDetector
    private var badgeDrawable: BadgeDrawable? = null
    private lateinit var storeId: String
    private lateinit var storeName: String
    /**
     * Read from the intent, defaulting to false. It dims the fast-food menu entry in setupViews
     * and picks that entry's action in clickMenu.
     */
    private var supportCookedFood // 是否支持熟食
            = false
    /**
     * Non-null exactly while the added-to-cart dialog is open; each of its listener actions
     * dismisses it and sets it back to null.
     */
    private var commodityDialog: CommonDialog? = null
    /**
     * In-memory copy of the persisted cart. It is cleared and reloaded on every resume and
     * appended to on each successful lookup.
     */
    private var commodities: MutableList<CommodityEntity> = ArrayList()

    private fun loadIntentExtras() {
        // toString on a missing extra yields the text "null" rather than throwing, so these
        // lateinit fields are always set before setupViews reads them.
        storeId = intent.getStringExtra("storeId").toString()
        storeName = intent.getStringExtra("storeName").toString()
        supportCookedFood = intent.getBooleanExtra("supportCookedFood", false)
    }

    private fun openFastFood() {
        openWebPage("scanCodePurchaseFastFood")
    }

    private fun openHelpCenter() {
        openWebPage("scanCodePurchaseHelpCenter")
    }

    private fun openOrderList() {
        openWebPage("scanCodePurchaseOrderList")
    }

    private fun openCart() {
        openWebPage("scanCodePurchaseCart")
    }

    /**
     * Reads the stored userInfo JSON and takes its "token" field, then builds the page URL with
     * the current time and that token as query values and pageKey after the "#/proxy" route. It
     * launches WebActivity with the URL inside a bundle under "data", with the title bar turned
     * off.
     */
    private fun openWebPage(pageKey: String) {
        val userInfo = PreferenceCache.getInstance().getString("userInfo")
        val token = Gson().fromJson(userInfo, JsonObject::class.java).get("token").asString
        val intent = Intent(this, WebActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("isShowTitleBar", false)
        val url = "https://h5cdn.shop.example/app_new/index.html?timestamp=${System.currentTimeMillis()}&envType=app&token=${token}#/proxy?pageKey=$pageKey"
        bundle.putString("url", url)
        intent.putExtra("data", bundle)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    private fun setupViews() {
        ToastUtils().setGravity(Gravity.CENTER, 0, 0)
        // The entry is only drawn at half opacity and stays clickable; clickMenu shows the
        // no-cooked-food dialog for it instead of opening the page.
        if (!supportCookedFood) {
            // 不支持熟食
            val ivFFIcon = findViewById<ImageView>(R.id.iv_ff_icon)
            ivFFIcon.alpha = .5f
            val tvFFText = findViewById<TextView>(R.id.tv_ff_text)
            tvFFText.alpha = .5f
        }
        findViewById<LawsonScanCodeView>(R.id.lawson_barcode_view).setScanResultListener(this)
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener {
            onBackPressed()
        }
        val tvStoreName = findViewById<TextView>(R.id.tv_store_name)
        tvStoreName.text = storeName
        val btnScanAgain = findViewById<TextView>(R.id.btn_scan_again)
        btnScanAgain.setOnClickListener {
            // Clears the stored cart before leaving. loadCart skips empty stored text, so the next
            // load starts from an empty list.
            PreferenceCache.getInstance().putString("scanCodePurchaseCart", "")
            onBackPressed()
        }
        val ivHelpEntry = findViewById<ImageView>(R.id.iv_help_entry)
        ivHelpEntry.setOnClickListener {
            openHelpCenter()
        }
    }

    private fun saveCart(commodityEntityList: List<CommodityEntity>) {
        try {
            // An empty list is never written, so saving an empty list leaves whatever was stored
            // before unchanged.
            if (commodityEntityList.size > 0) {
                val listType = object : TypeToken<List<CommodityEntity>>() {}.type
                val cartListJson = Gson().toJson(commodityEntityList, listType)
                PreferenceCache.getInstance().putString("scanCodePurchaseCart", cartListJson)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun resumeScanning() {
        val lawsonBarcodeView = findViewById<LawsonScanCodeView>(R.id.lawson_barcode_view)
        lawsonBarcodeView.resetScanned()
    }

    @SuppressLint("SetTextI18n")
    private fun updateBadge(badgeNumber: Int) {
        // A badge is created only for a positive count. A count of zero with no badge does
        // nothing, and a count of zero with a badge detaches it.
        if (badgeDrawable == null && badgeNumber > 0) {
            badgeDrawable = BadgeDrawable.create(this)
            badgeDrawable!!.setBadgeTextColor(Color.WHITE)
            badgeDrawable!!.setBackgroundColor(Color.parseColor("#FB4759"))
            badgeDrawable!!.setNumber(badgeNumber)
            badgeDrawable!!.setVerticalOffset(40)
            // The offset grows 15 per extra digit. For example 7 gives (1-1)*15+40 = 40 and 12
            // gives (2-1)*15+40 = 55.
            badgeDrawable!!.setHorizontalOffset((badgeNumber.toString().length - 1) * 15 + 40)
            val view = findViewById<ImageView?>(R.id.iv_shop_cart_icon)
            BadgeUtils.attachBadgeDrawable(badgeDrawable, view, null)
        } else if (badgeDrawable != null) {
            if (badgeNumber == 0) {
                val view = findViewById<ImageView?>(R.id.iv_shop_cart_icon)
                BadgeUtils.detachBadgeDrawable(badgeDrawable, view, FrameLayout(this))
                // Nulling the field lets the next positive count go through the creation branch
                // again.
                badgeDrawable = null
            } else {
                badgeDrawable!!.setNumber(badgeNumber)
                badgeDrawable!!.setHorizontalOffset((badgeNumber.toString().length - 1) * 15 + 40)
            }
        }
    }

    private fun setupBarcodeFormat() {
        val lawsonBarcodeView = findViewById<LawsonScanCodeView>(R.id.lawson_barcode_view)
        lawsonBarcodeView.setBarcodeFormat(LawsonScanCodeView.BarcodeFormat.All)
    }

    @SuppressLint("SetTextI18n")
    private fun showAddedToCartDialog(commodity: CommodityEntity) {
        // Only one success dialog is shown at a time. A lookup that succeeds while it is open
        // still adds to the cart but shows nothing new, and the scanner is not reset until this
        // dialog closes.
        if (commodityDialog == null) {
            commodityDialog = CommonDialog(this)
            commodityDialog!!.setListener(object : CommonDialog.Listener {
                override fun onNegative() {
                    commodityDialog!!.dismiss()
                    commodityDialog = null
                    resumeScanning()
                }

                override fun onPositive(textFromEditText: String?) {
                    resumeScanning()
                    commodityDialog!!.dismiss()
                    commodityDialog = null
                }

                override fun onCancel() {
                    Logger.e("showFetchCommoditySuccessDialog/onCancel")
                    commodityDialog!!.dismiss()
                    commodityDialog = null
                    resumeScanning()
                }
            })
            commodityDialog!!.setTitleText("扫码成功")
            commodityDialog!!.setMessageText(commodity.commodityName + " 已加入购物车")
            commodityDialog!!.enablePositiveButton()
            commodityDialog!!.setPositiveText("我知道了")
            commodityDialog!!.show()
        }
    }

    private fun showNotFoundDialog() {
        // A second not-found result while the dialog is up is ignored. Scanning is also not
        // resumed for it, because fetchCommodity's not-found branch leaves that to this dialog.
        if (dialogShowing) return
        dialogShowing = true
        val dialog: CommonDialog = CommonDialog(this)
        dialog.setListener(object : CommonDialog.Listener {
            override fun onNegative() {
                dialog.dismiss()
                // dialogShowing stays true on this path, so the input dialog's buttons are what
                // re-enable the not-found dialog.
                showInputBarcodeDialog()
                resumeScanning()
            }

            override fun onPositive(textFromEditText: String?) {
                dialog.dismiss()
                dialogShowing = false
                resumeScanning()
            }

            override fun onCancel() {
                Logger.e("showFindCommodityFailDialog/onCancel")
                dialogShowing = false
                resumeScanning()
                dialog.dismiss()
            }
        })
        dialog.setTitleText("未查询到该商品")
        dialog.setMessageText("请避开商品包装反光重新扫码，或选择手动输入商品条码")
        dialog.setNegativeText("输入条码")
        dialog.setPositiveText("重新扫码")
        dialog.enablePositiveButton()
        dialog.enableNegativeButton()
        dialog.show()
    }

    private fun showInputBarcodeDialog() {
        val dialog: CommonDialog = CommonDialog(this)
        dialog.setListener(object : CommonDialog.Listener {
            override fun onNegative() {
                dialog.dismiss()
                dialogShowing = false
                resumeScanning()
            }

            override fun onPositive(textFromEditText: String?) {
                dialog.dismiss()
                // A null entry skips the lookup; otherwise the trimmed code goes through the same
                // fetchCommodity path as a scanned one. requesting guards against an overlapping
                // call.
                textFromEditText?.run { fetchCommodity(this.trim()) }
                dialogShowing = false
                resumeScanning()
            }

            override fun onCancel() {
                Logger.e("showInputCommodityBarcodeDialog/onCancel")
                resumeScanning()
                dialog.dismiss()
                dialogShowing = false
            }
        })
        dialog.enableEditText()
        dialog.setTitleText("请输入商品条码")
        dialog.enablePositiveButton()
        dialog.enableNegativeButton()
        dialog.setNegativeText("取消")
        dialog.setPositiveText("确定")
        dialog.show()
    }

    private fun showNoCookedFoodDialog() {
        val dialog: CommonDialog = CommonDialog(this)
        dialog.setListener(object : CommonDialog.Listener {
            override fun onNegative() {
                dialog.dismiss()
                resumeScanning()
            }

            override fun onPositive(textFromEditText: String?) {
                dialog.dismiss()
                resumeScanning()
            }

            override fun onCancel() {
                Logger.e("showNoSupportCookedFoodDialog/onCancel")
                dialog.dismiss()
                resumeScanning()
            }
        })
        dialog.setTitleText("暂不提供购买熟食")
        dialog.setMessageText("本店暂时不提供在线购买熟食业务哦，去看看其他商品吧～")
        dialog.enablePositiveButton()
        dialog.setPositiveText("我知道了")
        dialog.show()
    }

    override fun onSuccess(result: String?) {
        // The gate makes reads at most one per SCAN_INTERVAL_MS. For example, a read at 0 ms
        // closes the gate and starts the timer, and a read at 400 ms only resets the scanner; the
        // gate reopens at 1000 ms.
        if (scanEnabled) {
            scanEnabled = false
            scanCooldownTimer.start()
            vibrateDevice()
            fetchCommodity(result!!)
        } else {
            // 重置条码编码识别，即重新扫描条码
            resumeScanning()
        }
    }

    private fun vibrateDevice() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // A 200 ms buzz confirms that the read was accepted past the gate.
        vibrator.vibrate(200)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The gesture detector only observes the event here; the return value still comes from the
        // default handling.
        gestureDetector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title bar is removed through the window only on API levels below M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window.requestFeature(Window.FEATURE_NO_TITLE)
        }
        StatusBarUtil.setStatusBarLight(this)
        setContentView(R.layout.activity_scan_commodity_barcode)
        // Extras must load before setupViews, because it reads storeName and supportCookedFood.
        loadIntentExtras()
        setupViews()
        setupBarcodeFormat()
        setupGestureDetector()
    }

    private fun setupGestureDetector() {
        gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(
                e1: MotionEvent, e2: MotionEvent,
                velocityX: Float, velocityY: Float
            ): Boolean {
                // Compares raw screen Y positions. Dragging down from y=300 to y=550 gives 250 >
                // 200, which navigates back.
                if (e2.getRawY() - e1.getRawY() > 200) {
                    onBackPressed()
                    return true
                } else if (e1.getRawY() - e2.getRawY() > 200) {
                    // An upward swipe of the same size is consumed without any action.
                    return true
                }
                return super.onFling(e1, e2, velocityX, velocityY)
            }
        })
    }

    private fun fetchCommodity(commodityBarcode: String) {
        // The flag is set before the coroutine starts, so a second call in the same frame is also
        // rejected.
        if (requesting) return
        requesting = true
        lifecycleScope.launch {
            try {
                // The network call runs on the IO dispatcher while this coroutine waits on the
                // main thread. A failed call or failed cast lands in the catch below.
                val response = lifecycleScope.async(Dispatchers.IO) {
                    ApiClient.attachCookieApi.fetchCommodity(
                        commodityBarcode,
                        storeId
                    )
                }.await() as CommodityResponseEntity
                when (response.status) {
                    STATUS_SUCCESS -> {
                        // The success branch does not resume scanning itself; the added-to-cart
                        // dialog does that when it closes.
                        commodities.add(response.data)
                        updateBadge(commodities.size)
                        saveCart(commodities)
                        showAddedToCartDialog(response.data)
                    }

                    STATUS_SERVER_ERROR -> {
                        resumeScanning()
                        ToastUtils.showLong("服务器开小差了")
                    }

                    STATUS_INVALID_CODE -> {
                        resumeScanning()
                        ToastUtils.showLong("请扫描正确的商品码")
                    }

                    // The not-found branch hands control to the dialog, which resumes scanning
                    // from its listener actions.
                    STATUS_NOT_FOUND -> showNotFoundDialog()
                    else -> resumeScanning()
                }
                Logger.e("commodityEntity: $response")
            } catch (e: Exception) {
                // Any exception still resets the scanner so scanning doesn't stall after a failed
                // request.
                resumeScanning()
                e.printStackTrace()
            } finally {
                // Runs on every outcome, including exceptions, so later scans and manual entries
                // are accepted again.
                requesting = false
            }
        }
    }

    private fun loadCart() {
        try {
            val localCartListJson = PreferenceCache.getInstance().getString("scanCodePurchaseCart")
            // Empty stored text means no cart, so parsing is skipped and the list stays as it is.
            if (localCartListJson.isNotEmpty()) {
                val listType = object : TypeToken<List<CommodityEntity>>() {}.type
                val commodityEntityList: List<CommodityEntity> =
                    Gson().fromJson(localCartListJson, listType)
                // addAll appends rather than replacing; onResume clears the list first so reloads
                // do not duplicate items.
                commodities.addAll(commodityEntityList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Takes the tapped view and dispatches on its id; the icon and text of each menu entry share
     * one action, and other ids do nothing.
     */
    fun clickMenu(view: View) {
        when (view.id) {
            R.id.iv_ff_icon, R.id.tv_ff_text -> if (!supportCookedFood) {
                showNoCookedFoodDialog()
            } else {
                openFastFood()
            }

            R.id.iv_order_list_icon, R.id.tv_order_list_text -> openOrderList()
            R.id.iv_shop_cart_icon, R.id.tv_shop_cart_text -> openCart()
        }
    }

    override fun onStart() {
        super.onStart()
        val lawsonBarcodeView = findViewById<LawsonScanCodeView>(R.id.lawson_barcode_view)
        // The camera is resumed and decoding restarted on each start, matching the pause in
        // onStop.
        lawsonBarcodeView.resumeCamera()
        lawsonBarcodeView.startDecode()
    }

    override fun onStop() {
        val lawsonBarcodeView = findViewById<LawsonScanCodeView>(R.id.lawson_barcode_view)
        // The camera is paused before super.onStop runs.
        lawsonBarcodeView.pauseCamera()
        super.onStop()
    }

    override fun onDestroy() {
        val lawsonBarcodeView = findViewById<LawsonScanCodeView>(R.id.lawson_barcode_view)
        lawsonBarcodeView.destroyView()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Posting defers the reload to a later pass of the main thread. It replaces the in-memory
        // list with the stored cart and then updates the badge count to match.
        window.decorView.post {
            commodities.clear()
            loadCart()
            updateBadge(commodities.size)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Every exit route sends this broadcast after the default back handling: the back icon,
        // the scan-again button, the downward swipe and the system back action.
        sendBroadcast(Intent("SCAN_BARCODE_CANCEL"))
    }

    /**
     * Runs once with a single tick of SCAN_INTERVAL_MS, and its only job is to lift the gate in
     * onSuccess.
     */
    private val scanCooldownTimer: CountDownTimer = object : CountDownTimer(SCAN_INTERVAL_MS, SCAN_INTERVAL_MS) {
        // Only onFinish matters; because the interval equals the total time, onTick has nothing to
        // do.
        override fun onFinish() {
            scanEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {}
    }
    /**
     * Starts open so the first read is accepted. Both this property and the timer are set at
     * construction, before any scan callback can run.
     */
    private var scanEnabled = true

    companion object {
        /**
         * Shared by the scan gate and the timer, in milliseconds.
         */
        private const val SCAN_INTERVAL_MS: Long = 1000

        /**
         * fetchCommodity compares these against response.status; any other value only resumes
         * scanning.
         */
        private const val STATUS_SUCCESS = 100
        private const val STATUS_SERVER_ERROR = 101
        private const val STATUS_INVALID_CODE = 105
        private const val STATUS_NOT_FOUND = 509
    }
}
