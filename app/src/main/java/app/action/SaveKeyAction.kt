/*
 * Removes the entry stored under the "key" argument from PreferenceCache and reports success. A
 * missing or non-string argument, or any failure while removing, is caught, and the response
 * carries an "error" of "ERROR" instead.
 */
package app.action

import androidx.annotation.WorkerThread
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import app.bridge.StringCallback
import app.cache.PreferenceCache

/**
 * 保存Key行为类
 */
@WorkerThread
class SaveKeyAction(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @Nullable callback: StringCallback?
) : BaseAction(activity, callback) {

    override fun run() {
        try {
            val key : String = arguments.get("key").asString
            removeKey(key)
            // 发送成功信息
            sendSuccess()
        } catch (e: Exception) {
            e.printStackTrace()
            response.addProperty("error", "ERROR")
            sendResponse(response)
        }
    }

    private fun removeKey(@NonNull key: String) {
        PreferenceCache.getInstance().remove(key)
    }
}
