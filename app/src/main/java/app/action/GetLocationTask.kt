/*
 * Gets one location fix after a permission prompt. run asks PermissionX for fine and coarse
 * location, showing a reason dialog first. On full grant the Tencent location manager delivers a
 * single fresh fix to listener on the main looper, and listener writes latitude and longitude, or
 * the SDK's reason, into the shared response and sends it. A denial sends the no-permission code
 * instead.
 */
package app.action

import android.Manifest
import android.os.Looper
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject
import com.permissionx.guolindev.PermissionX
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager

/**
 * 单次定位，返回经纬度
 */
class GetLocationTask(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    companion object {
        private const val noPermissionCode = "GET_LOCATION_NO_PERMISSION"
    }

    private val listener = object : TencentLocationListener {
        // Called for the single request; a null location or any error code other than ERROR_OK is
        // reported with the SDK's reason text as the error.
        override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String) {
            if (location != null && error == TencentLocationManager.ERROR_OK) {
                val value = JsonObject()
                value.addProperty("latitude", location.latitude)
                value.addProperty("longitude", location.longitude)
                response.add("value", value)
            } else {
                response.addProperty("error", reason)
            }
            sendResponse(response)
        }
    }

    override fun run() {
        PermissionX.init(activity)
            .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList, "为向您推荐附近门店，需获取您的位置权限", "确定", "取消")
            }
            .request { allGranted, _, _ ->
                if (allGranted) {
                    // allGranted needs both permissions, so granting only approximate location
                    // takes the denial branch.
                    TencentLocationManager.getInstance(activity).requestSingleFreshLocation(listener, Looper.getMainLooper())
                } else {
                    response.addProperty("error", noPermissionCode)
                    sendResponse(response)
                }
            }
    }
}
