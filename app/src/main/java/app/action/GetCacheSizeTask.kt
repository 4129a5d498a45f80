/*
 * Adds the byte lengths of the internal and external app cache directories and replies with the
 * sum as value.
 */
package app.action

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject

/**
 * 缓存大小（字节），即 ClearCacheAction 清除的两个缓存目录
 */
class GetCacheSizeTask(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        // coerceAtLeast binds only to the external term, so a negative external length counts as 0
        // while the internal length is added as returned.
        val size = FileUtils.getLength(PathUtils.getInternalAppCachePath()) +
                FileUtils.getLength(PathUtils.getExternalAppCachePath()).coerceAtLeast(0)
        response.addProperty("value", size)
        sendResponse(response)
    }
}
