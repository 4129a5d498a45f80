/*
 * Reports the privacy-policy grant to MobSDK, then replies "SUCCESS" under "value". If the SDK
 * call throws, "ERROR" goes under "error" instead, and the arguments are unused.
 */
package app.action

import androidx.annotation.Nullable
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject
import com.mob.MobSDK

/**
 * 通知SDK 已激活隐私政策
 *
 */
@WorkerThread
class PrivacyPolicyAction(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        try {
            // The grant is always reported as true, whatever the arguments hold.
            MobSDK.submitPolicyGrantResult(true, null)
            sendSuccess()
        } catch (e: Exception) {
            getResponse().addProperty("error", "ERROR")
            sendResponse(getResponse())
        }
    }

}
