/*
 * Saves the value argument in PreferenceCache under the key argument and replies success, or ERROR
 * if either is missing or JSON null.
 */
package app.action

import app.cache.PreferenceCache
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject

/**
 * 保存缓存
 */
class SetStorageTask(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        try {
            val key = arguments.get("key").asString
            // A numeric value is accepted, since asString turns 5 into "5".
            val value = arguments.get("value").asString
            PreferenceCache.getInstance().putString(key, value)
            sendSuccess()
        } catch (e: Exception) {
            response.addProperty("error", "ERROR")
            sendResponse(response)
        }
    }
}
