/*
 * Applies the brightness argument as the host window's brightness override; a missing or
 * non-numeric argument gives ERROR.
 */
package app.action

import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject

/**
 * 设置当前窗口亮度（0 到 1）
 */
class SetBrightness(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        try {
            val brightness = arguments.get("brightness").asFloat
            val window = activity.window
            val attributes = window.attributes
            // Values are clamped, so 1.4 becomes 1 and -0.5 becomes 0; a negative input therefore
            // gives the dimmest override, not a return to system brightness.
            attributes.screenBrightness = brightness.coerceIn(0f, 1f)
            window.attributes = attributes
            sendSuccess()
        } catch (e: Exception) {
            response.addProperty("error", "ERROR")
            sendResponse(response)
        }
    }
}
