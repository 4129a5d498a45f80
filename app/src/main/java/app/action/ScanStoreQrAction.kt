/*
 * Opens the store QR scanning screen after resetting the stored scan-purchase cart. run writes an
 * empty string to the "scanCodePurchaseCart" preference, then asks for the camera permission
 * through PermissionX, showing an explanation dialog first. When the permission is granted it
 * starts ScanStoreQRCodeActivity and sends nothing back; when it is denied it sends the
 * no-permission error.
 */
package app.action

import android.content.Intent
import androidx.annotation.MainThread
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import cn.com.lorrovia.ui.scan_code_purchase.ScanStoreQRCodeActivity
import com.google.gson.JsonObject
import app.bridge.StringCallback
import app.cache.PreferenceCache
import com.permissionx.guolindev.PermissionX

/**
 * 扫描无接触购活动行为类
 */
@MainThread
class ScanStoreQrAction(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @Nullable callback: StringCallback?
) : BaseAction(activity, callback) {

    companion object {

        private const val noPermissionCode = "SCAN_CODE_NO_PERMISSION"
    }

    /**
     * 发送失败信息
     */
    private fun sendError(errorMsg: String) {
        // No receiver is registered by this action, so the error path has nothing to unregister.
        // This callback only ever carries the permission error.
        response.addProperty("error", errorMsg)
        sendResponse(response)
    }


    override fun run() {
        // 清空扫码购购物车缓存
        PreferenceCache.getInstance().putString("scanCodePurchaseCart", "")
        // 申请相机权限并扫码
        PermissionX.init(activity)
                .permissions("android.permission.CAMERA")
                .explainReasonBeforeRequest()
                .onExplainRequestReason { scope, deniedList ->
                    // 说明申请相机权限的原因
                    scope.showRequestReasonDialog(deniedList, "为向您提供无接触购功能，需获取您的相机权限，以用于扫描门店二维码", "确定", "取消")
                }
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        val intent = Intent(activity, ScanStoreQRCodeActivity::class.java)
                        activity.startActivity(intent)
                    } else {
                        sendError(noPermissionCode)
                    }
                }
    }
}
