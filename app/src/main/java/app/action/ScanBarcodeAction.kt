/*
 * Runs a barcode scan and returns its text. run stores the optional barcodeFormat and hintText
 * arguments in PreferenceCache and registers both receivers. It then asks for the camera
 * permission through PermissionX and starts CustomCaptureActivity once the permission is granted.
 * A result broadcast delivers the text, a cancel broadcast reports cancellation, and a denied
 * permission reports no-permission. Every reply unregisters both receivers together.
 */
package app.action

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import androidx.annotation.MainThread
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import cn.com.lorrovia.ui.capture.CustomCaptureActivity
import com.google.gson.JsonObject
import app.bridge.StringCallback
import app.cache.PreferenceCache
import com.permissionx.guolindev.PermissionX

/**
 * 扫描二维码行为类
 */
@MainThread
class ScanBarcodeAction(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @Nullable callback: StringCallback?
) : BaseAction(activity, callback) {

    companion object {
        private const val noPermissionCode = "SCAN_CODE_NO_PERMISSION"
        private const val cancelledCode = "SCAN_CODE_CANCELLED"

        /** 扫码成功后结果广播 */
        val resultFilter = IntentFilter("lawson.intent.action.SEND_SCAN_CODE_RESULT")
        /** 用户取消扫码 */
        val cancelFilter = IntentFilter("SCAN_BARCODE_CANCEL")
    }

    /**
     * 处理扫码结果
     */
    private val resultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "lawson.intent.action.SEND_SCAN_CODE_RESULT") {
                // 获取扫码结果
                val result = intent.getStringExtra("scanCodeResult")
                // A result broadcast without the extra counts as cancelled, while an empty string
                // is still sent as a value.
                if (result == null) {
                    sendError(cancelledCode)
                } else {
                    sendResult(result)
                }
            }
        }
    }

    private val cancelReceiver = object : BroadcastReceiver() {
        // The action is not checked here, since this receiver is registered only with
        // cancelFilter.
        override fun onReceive(context: Context?, intent: Intent?) {
            // 添加延时处理
            Handler().postDelayed(object : Runnable{
                override fun run() {
                    sendError(cancelledCode)
                }
            }, 300L)
        }
    }

    /**
     * 发送失败信息
     */
    private fun sendError(errorMsg: String) {
        response.addProperty("error", errorMsg)
        sendResponse(response)
        // Both receivers are removed at once, so later broadcasts of either kind are no longer
        // delivered. A second reply would try to unregister again and throw
        // IllegalArgumentException.
        unregisterReceivers()
    }

    /**
     * 传递扫码结果
     */
    private fun sendResult(result: String) {
        response.addProperty("value", result)
        sendResponse(response)
        unregisterReceivers()
    }

    /**
     * 注销广播
     */
    private fun unregisterReceivers() {
        activity.unregisterReceiver(resultReceiver)
        activity.unregisterReceiver(cancelReceiver)
    }


    override fun run() {
        // 条码格式
        val format = arguments.get("barcodeFormat")
        // A missing or JSON null argument leaves the stored value untouched, so the format or hint
        // from an earlier scan stays in effect.
        if (format != null && !format.isJsonNull) {
            val barcodeFormat : String = format.asString
            PreferenceCache.getInstance().putString("barcodeFormat", barcodeFormat)
        }
        // 提示文本
        val text = arguments.get("hintText")
        if (text != null && !text.isJsonNull) {
            val hintText : String = text.asString
            PreferenceCache.getInstance().putString("hintText", hintText)
        }

        // 监听拍照扫码成功事件和扫码取消事件
        activity.registerReceiver(resultReceiver, resultFilter)
        // Registration happens before the permission request, so a denial can call sendError, and
        // its unregister call, without failing.
        activity.registerReceiver(cancelReceiver, cancelFilter)
        // 申请相机权限并拍照扫码
        PermissionX.init(activity)
            .permissions("android.permission.CAMERA")
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                // 说明申请相机权限的原因
                scope.showRequestReasonDialog(deniedList, "为向您提供电子发票功能，需获取您的相机权限，以用于扫小票二维码", "确定", "取消")
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    val intent = Intent(activity, CustomCaptureActivity::class.java)
                    activity.startActivity(intent)
                } else {
                    sendError(noPermissionCode)
                }
            }
    }
}
