/*
 * Sends a broadcast whose action asks the app to start its Flutter module. run sends no response
 * to the callback, and an exception while sending is dropped without being logged.
 */
package app.action

import android.content.Intent
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import app.bridge.StringCallback

/**
 * 开启flutter模块行为类
 */
class FlutterSetupAction(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @Nullable callback: StringCallback?
) : BaseAction(activity, callback) {

    override fun run() {
        try {
            // 发送开启flutter模块广播
            val intent = Intent("lawson.intent.action.ACTION_FLUTTER_SETUP")
            activity.sendBroadcast(intent)
        } catch (e: Exception) {
        }
    }
}
