package app.action

import androidx.annotation.a1
import androidx.annotation.j0
import androidx.annotation.k0
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import app.bridge.StringCallback
import app.cache.PreferenceCache

/**
 * 保存Key行为类
 */
@a1
class SaveKeyAction(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @k0 callback: StringCallback?
) : BaseAction(activity, callback) {

    override fun run() {
        try {
            val key : String = arguments.get("key").asString
            saveKey(key)
            // 发送成功信息
            sendSuccess()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveKey(@j0 key: String) {
        val settingsHelper =  PreferenceCache.getInstance()
        settingsHelper.remove2(key)
    }
}
