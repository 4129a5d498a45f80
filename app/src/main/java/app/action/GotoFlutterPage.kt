/*
 * Rebroadcasts the page's arguments, as a JSON string in the "arguments" extra, under
 * ACTION_GOTO_FLUTTER_PAGE, and reports success once sent.
 */
package app.action

import android.content.Intent
import app.intent.IntentActions
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject

/**
 * 跳转flutter页面：MainActivity 收到广播后转给 Dart
 */
class GotoFlutterPage(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        val intent = Intent(IntentActions.ACTION_GOTO_FLUTTER_PAGE)
        // The arguments are passed through whole; nothing here checks their keys.
        intent.putExtra("arguments", arguments.toString())
        activity.sendBroadcast(intent)
        sendSuccess()
    }
}
