/*
 * Reads screenBrightness from the window attributes and sends it as a float under value.
 */
package app.action

import android.provider.Settings
import android.view.WindowManager
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject

/**
 * 获取当前窗口亮度（0 到 1）；窗口跟随系统时读取系统亮度
 */
class GetBrightnessTask(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        var brightness = activity.window.attributes.screenBrightness
        if (brightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            // The system setting is on a 0–255 scale, with 255 used if it cannot be read, so 128
            // becomes 128/255 ≈ 0.502.
            brightness = Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255) / 255f
        }
        response.addProperty("value", brightness)
        sendResponse(response)
    }
}
