/*
 * Records the user's privacy agreement with TencentLocationManager, then replies "SUCCESS" under
 * "value", or "ERROR" under "error" if the call throws. The arguments are not read.
 */
package app.action

import androidx.annotation.Nullable
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject
import com.tencent.map.geolocation.TencentLocationManager

@WorkerThread
class TencentPrivacyAction(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        try {
            TencentLocationManager.setUserAgreePrivacy(true)
            sendSuccess()
        } catch (e: Exception) {
            getResponse().addProperty("error", "ERROR")
            sendResponse(getResponse())
        }
    }
}
