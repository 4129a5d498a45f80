/*
 * Looks up the string held in PreferenceCache under the key argument and replies with it as value.
 */
package app.action

import app.cache.PreferenceCache
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject

/**
 * 读取缓存
 */
class GetStoredValue(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        try {
            // A missing or JSON-null key throws here and is reported as ERROR.
            val key = arguments.get("key").asString
            // If getString returns null, Gson stores value as JSON null rather than leaving it
            // out.
            response.addProperty("value", PreferenceCache.getInstance().getString(key))
        } catch (e: Exception) {
            response.addProperty("error", "ERROR")
        }
        sendResponse(response)
    }
}
