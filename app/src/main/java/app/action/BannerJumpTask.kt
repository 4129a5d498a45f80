/*
 * Forwards the page's banner-jump arguments, serialised back to a JSON string in the "arguments"
 * extra, as an ACTION_FLUTTER_WEBVIEW_BANNER_JUMP broadcast.
 */
package app.action

import android.content.Intent
import app.intent.IntentActions
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject

/**
 * h5页面中，banner跳转回调：MainActivity 收到广播后转给 Dart
 */
class BannerJumpTask(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        val intent = Intent(IntentActions.ACTION_FLUTTER_WEBVIEW_BANNER_JUMP)
        intent.putExtra("arguments", arguments.toString())
        activity.sendBroadcast(intent)
        // Success is reported as soon as the broadcast is sent; it does not wait for any receiver.
        sendSuccess()
    }
}
