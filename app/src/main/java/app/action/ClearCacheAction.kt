/*
 * Empties the app's internal and external cache directories, then reports the fixed code
 * CLEAR_CACHE_SUCCESS. run delegates to clearAllCache, which walks each directory depth-first and
 * deletes every child after its own contents are gone. The response is sent only if no exception
 * escapes; otherwise the exception is printed and the callback gets nothing.
 */
package app.action

import android.text.TextUtils
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.PathUtils
import com.google.gson.JsonObject
import app.bridge.StringCallback
import java.io.File

/**
 * 清除缓存行为类
 */
class ClearCacheAction(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @Nullable callback: StringCallback?
) : BaseAction(activity, callback) {

    override fun run() {
        clearAllCache()
    }

    private fun clearAllCache() {
        try {
            // 内部缓存目录
            val internalAppCachePath : String = PathUtils.getInternalAppCachePath()
            // Only the contents are removed; the cache directory itself stays, because
            // walkDirectory deletes children but never the path it was given.
            walkDirectory(internalAppCachePath)

            // 外部缓存目录
            val externalAppCachePath : String = PathUtils.getExternalAppCachePath()
            walkDirectory(externalAppCachePath)

            getDirSize(File(PathUtils.getInternalAppCachePath()))
            getDirSize(File(PathUtils.getExternalAppCachePath()))

            val result = "CLEAR_CACHE_SUCCESS"

            response.addProperty("value", result)
            sendResponse(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 递归遍历目录
     */
    private fun walkDirectory(filePath: String) {
        // An empty path returns at once, before any File is created.
        if (TextUtils.isEmpty(filePath)) return
        try {
            val file = File(filePath)
            // 判断是文件时
            if (!file.isDirectory) {
                // A plain file needs no descent; the caller deletes it after this returns.
                return
            }
            // 判断是目录时
            for (f in file.listFiles()) {
                // The recursion empties a subdirectory first, so that delete, which cannot remove
                // a non-empty directory, succeeds on the next line. Any exception, including a
                // null listing, silently ends this level.
                walkDirectory(f.absolutePath)
                f.delete()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 获取目录文件大小
     */
    private fun getDirSize(dir: File?): Long {
        // Adds up file lengths recursively. A directory that cannot be listed counts as 0.
        var dirSize: Long = 0
        try {
            val files = dir!!.listFiles() ?: return 0L
            for (file in files) {
                if (file.isDirectory) {
                    dirSize += getDirSize(file)
                } else {
                    dirSize += file.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dirSize
    }
}
