/*
 * Sets the colour of the status bar text from the "color" argument. "light" gives dark text and
 * "dark" gives light text, each posted to the main thread through MainThreadExecutor, since run is
 * marked for a worker thread. Any other value is ignored, and no response is sent in any case.
 */
package app.action

import androidx.annotation.WorkerThread
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import app.bridge.StringCallback
import app.dispatch.MainThreadExecutor
import app.platform.util.StatusBarUtil

/**
 * 主题颜色控制行为类
 */
@WorkerThread
class ThemeAction(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @Nullable callback: StringCallback?
) : BaseAction(activity, callback) {

    /**
     * 设置状态栏暗色字体（亮色主题）
     */
    private fun applyLightTheme() {
        // 在主线程中设置状态栏字体颜色
        MainThreadExecutor.postFunctionToMain {
            StatusBarUtil.setStatusBarDark(activity)
        }
    }

    /**
     * 设置状态栏亮色字体（暗色主题）
     */
    private fun applyDarkTheme() {
        // 在主线程中设置状态栏字体颜色
        MainThreadExecutor.postFunctionToMain {
            StatusBarUtil.setStatusBarLight(activity)
        }
    }


    override fun run() {
        try {
            val colorElement : JsonElement = arguments.get("color")
            // A missing or non-primitive "color" argument causes an exception here. The catch
            // below only prints it, so the status bar is left unchanged.
            val color : String? = colorElement.asString
            if (color != null) {
                when (color) {
                    "light" -> {
                        // 状态栏暗色字体（亮色主题）
                        applyLightTheme()
                    }
                    "dark" -> {
                        // 状态栏亮色字体（暗色主题）
                        applyDarkTheme()
                    }
                    else -> {}
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
